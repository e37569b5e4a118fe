/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm.internal;

/**
 * The stored shape of a model class.
 */
public abstract class ColumnInfo {

    protected ColumnInfo(OsObjectSchemaInfo info) {
    }
}
