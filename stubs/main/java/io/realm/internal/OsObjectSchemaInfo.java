/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm.internal;

public class OsObjectSchemaInfo {
    private final String className;

    /**
     * primaryKey is the name of the primary key field, or null; the proxies keep it.
     */
    public OsObjectSchemaInfo(String className, String primaryKey) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
