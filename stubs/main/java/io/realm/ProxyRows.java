/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm;

import io.realm.internal.Row;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * What the stand-in's proxies share: an object is stored as the JSON of its fields, and a proxy
 * is filled from the row its realm hands it.
 */
final class ProxyRows {

    private ProxyRows() {
    }

    /**
     * Fills a new proxy from the row of the current object context.
     */
    static <E extends RealmModel> void load(E proxy, Class<E> modelClass) {
        Row row = BaseRealm.objectContext.get().getRow();
        if (row == null) {
            return;
        }
        E values = Realm.GSON.fromJson(row.getValues(), modelClass);
        try {
            for (Class<?> type = modelClass; type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(proxy, field.get(values));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static long store(Realm realm, String table, String primaryKey, RealmModel object) {
        return realm.storeRow(table, primaryKey, Realm.GSON.toJsonTree(object).getAsJsonObject());
    }

    static void storeAll(Realm realm, String table, String primaryKey, Iterator<? extends RealmModel> objects) {
        while (objects.hasNext()) {
            store(realm, table, primaryKey, objects.next());
        }
    }

    /**
     * Stores the object and gives it back as the realm reads it.
     */
    static <E extends RealmModel> E copyOrUpdate(Realm realm, String table, String primaryKey, Class<E> modelClass, E object) {
        store(realm, table, primaryKey, object);
        return realm.toObject(modelClass, Realm.GSON.toJsonTree(object).getAsJsonObject());
    }

    static <E extends RealmModel> E fromJson(Realm realm, String table, String primaryKey, Class<E> modelClass, JSONObject json) {
        return copyOrUpdate(realm, table, primaryKey, modelClass, Realm.GSON.fromJson(json.toString(), modelClass));
    }

    /**
     * A plain model object holding the same values.
     */
    static <E extends RealmModel> E detach(E object, Class<E> modelClass) {
        return Realm.GSON.fromJson(Realm.GSON.toJsonTree(object), modelClass);
    }
}
