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
 * The proxy of com.welnemex.product.LocalProductImage, stored as VRLMProductImage.
 */
public class com_welnemex_product_LocalProductImageRealmProxy extends com.welnemex.product.LocalProductImage implements RealmObjectProxy {
    private static final String TABLE = "VRLMProductImage";
    private static final String PRIMARY_KEY = null;

    public static final class LocalProductImageColumnInfo extends ColumnInfo {
        LocalProductImageColumnInfo(OsSchemaInfo schemaInfo) {
            super(schemaInfo.getObjectSchemaInfo(TABLE));
        }
    }

    com_welnemex_product_LocalProductImageRealmProxy() {
        ProxyRows.load(this, com.welnemex.product.LocalProductImage.class);
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo(TABLE, PRIMARY_KEY);
    }

    public static LocalProductImageColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LocalProductImageColumnInfo(schemaInfo);
    }

    public static com.welnemex.product.LocalProductImage copyOrUpdate(Realm realm, LocalProductImageColumnInfo columnInfo, com.welnemex.product.LocalProductImage object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return ProxyRows.copyOrUpdate(realm, TABLE, PRIMARY_KEY, com.welnemex.product.LocalProductImage.class, object);
    }

    public static long insert(Realm realm, com.welnemex.product.LocalProductImage object, Map<RealmModel, Long> cache) {
        return ProxyRows.store(realm, TABLE, PRIMARY_KEY, object);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        ProxyRows.storeAll(realm, TABLE, PRIMARY_KEY, objects);
    }

    public static long insertOrUpdate(Realm realm, com.welnemex.product.LocalProductImage object, Map<RealmModel, Long> cache) {
        return ProxyRows.store(realm, TABLE, PRIMARY_KEY, object);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        ProxyRows.storeAll(realm, TABLE, PRIMARY_KEY, objects);
    }

    public static com.welnemex.product.LocalProductImage createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        return ProxyRows.fromJson(realm, TABLE, PRIMARY_KEY, com.welnemex.product.LocalProductImage.class, json);
    }

    /**
     * Always throws here, unlike Realm, which reads the object from the stream.
     */
    public static com.welnemex.product.LocalProductImage createUsingJsonStream(Realm realm, JsonReader reader) {
        throw new RealmException("the Realm stand-in imports JSON objects, not streams");
    }

    /**
     * Ignores currentDepth and maxDepth, unlike Realm, which returns null once currentDepth is
     * past maxDepth.
     */
    public static com.welnemex.product.LocalProductImage createDetachedCopy(com.welnemex.product.LocalProductImage realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, CacheData<RealmModel>> cache) {
        return ProxyRows.detach(realmObject, com.welnemex.product.LocalProductImage.class);
    }
}
