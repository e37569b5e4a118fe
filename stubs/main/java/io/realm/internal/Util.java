/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm.internal;

import io.realm.RealmModel;

public final class Util {

    private Util() {
    }

    /**
     * The model class of an object or of its proxy.
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends RealmModel> getOriginalModelClass(Class<? extends RealmModel> clazz) {
        return RealmObjectProxy.class.isAssignableFrom(clazz)
                ? (Class<? extends RealmModel>) clazz.getSuperclass() : clazz;
    }
}
