/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * Matches by string form, so an unknown field name or a value of the wrong type raises no
     * error here, unlike Realm, which throws IllegalArgumentException for either.
     */
    public RealmQuery<E> equalTo(String field, String value) {
        conditions.add(new String[]{field, value});
        return this;
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equalTo(field, String.valueOf(value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equalTo(field, String.valueOf(value));
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (JsonObject row : realm.rows(clazz)) {
            if (matches(row)) {
                results.add(realm.toObject(clazz, row));
            }
        }
        return results;
    }

    private boolean matches(JsonObject row) {
        for (String[] condition : conditions) {
            JsonElement value = row.get(condition[0]);
            String stored = value == null || value.isJsonNull() ? null : value.getAsString();
            if (!Objects.equals(stored, condition[1])) {
                return false;
            }
        }
        return true;
    }
}
