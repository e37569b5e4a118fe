/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm.internal;

import com.google.gson.JsonObject;

/**
 * One stored object: its fields by name.
 */
public class Row {
    private final JsonObject values;

    public Row(JsonObject values) {
        this.values = values;
    }

    public JsonObject getValues() {
        return values;
    }
}
