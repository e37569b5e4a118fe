/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The proxy of com.welnemex.product.LocalProductAttribute, stored as VRLMProductKV.
 */
public class com_welnemex_product_LocalProductAttributeRealmProxy extends com.welnemex.product.LocalProductAttribute implements RealmObjectProxy {
    private static final String TABLE = "VRLMProductKV";
    private static final String PRIMARY_KEY = "id";

    public static final class LocalProductAttributeColumnInfo extends ColumnInfo {
        LocalProductAttributeColumnInfo(OsSchemaInfo schemaInfo) {
            super(schemaInfo.getObjectSchemaInfo(TABLE));
        }
    }

    com_welnemex_product_LocalProductAttributeRealmProxy() {
        ProxyRows.load(this, com.welnemex.product.LocalProductAttribute.class);
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo(TABLE, PRIMARY_KEY);
    }

    public static LocalProductAttributeColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LocalProductAttributeColumnInfo(schemaInfo);
    }

    public static com.welnemex.product.LocalProductAttribute copyOrUpdate(Realm realm, LocalProductAttributeColumnInfo columnInfo, com.welnemex.product.LocalProductAttribute object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return ProxyRows.copyOrUpdate(realm, TABLE, PRIMARY_KEY, com.welnemex.product.LocalProductAttribute.class, object);
    }

    /**
     * Replaces a row with the same id just as insertOrUpdate does, unlike Realm, whose insert
     * throws RealmPrimaryKeyConstraintException on a duplicate primary key.
     */
    public static long insert(Realm realm, com.welnemex.product.LocalProductAttribute object, Map<RealmModel, Long> cache) {
        return ProxyRows.store(realm, TABLE, PRIMARY_KEY, object);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        ProxyRows.storeAll(realm, TABLE, PRIMARY_KEY, objects);
    }

    public static long insertOrUpdate(Realm realm, com.welnemex.product.LocalProductAttribute object, Map<RealmModel, Long> cache) {
        return ProxyRows.store(realm, TABLE, PRIMARY_KEY, object);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        ProxyRows.storeAll(realm, TABLE, PRIMARY_KEY, objects);
    }

    public static com.welnemex.product.LocalProductAttribute createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        return ProxyRows.fromJson(realm, TABLE, PRIMARY_KEY, com.welnemex.product.LocalProductAttribute.class, json);
    }

    /**
     * Always throws here, unlike Realm, which reads the object from the stream.
     */
    public static com.welnemex.product.LocalProductAttribute createUsingJsonStream(Realm realm, JsonReader reader) {
        throw new RealmException("the Realm stand-in imports JSON objects, not streams");
    }

    /**
     * Ignores currentDepth and maxDepth, unlike Realm, which returns null once currentDepth is
     * past maxDepth.
     */
    public static com.welnemex.product.LocalProductAttribute createDetachedCopy(com.welnemex.product.LocalProductAttribute realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, CacheData<RealmModel>> cache) {
        return ProxyRows.detach(realmObject, com.welnemex.product.LocalProductAttribute.class);
    }
}
