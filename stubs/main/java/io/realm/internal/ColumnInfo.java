/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm.internal;

/**
 * Where a model class is stored: its table and primary key.
 */
public abstract class ColumnInfo {
    private final OsObjectSchemaInfo info;

    protected ColumnInfo(OsObjectSchemaInfo info) {
        this.info = info;
    }
}
