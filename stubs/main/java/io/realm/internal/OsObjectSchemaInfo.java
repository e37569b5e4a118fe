/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm.internal;

public class OsObjectSchemaInfo {
    private final String className;
    private final String primaryKey;

    /**
     * primaryKey is the name of the primary key field, or null.
     */
    public OsObjectSchemaInfo(String className, String primaryKey) {
        this.className = className;
        this.primaryKey = primaryKey;
    }

    public String getClassName() {
        return className;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }
}
