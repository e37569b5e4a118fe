/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One open realm. Objects of a module that has a generated mediator go through that mediator and
 * its proxies; other model classes are stored field by field.
 */
public class Realm extends BaseRealm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final Gson GSON = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT).create();
    private static final Object LOCK = new Object();

    private final RealmConfiguration configuration;
    private final RealmProxyMediator mediator;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.mediator = mediatorOf(configuration.getModule());
        load();
    }

    /**
     * Each call builds a new instance that reads the file again, unlike Realm, which hands out one
     * cached, reference-counted instance per thread and configuration.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    private static RealmProxyMediator mediatorOf(Object module) {
        if (module == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName("io.realm." + module.getClass().getSimpleName() + "Mediator");
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmProxyMediator) constructor.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new RealmException("cannot create the mediator of " + module.getClass(), e);
        }
    }

    private File file() {
        return new File(configuration.getPath());
    }

    private void load() {
        synchronized (LOCK) {
            tables.clear();
            File file = file();
            if (!file.exists()) {
                return;
            }
            try {
                JsonObject root = JsonParser.parseString(
                        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> table : root.entrySet()) {
                    List<JsonObject> rows = new ArrayList<>();
                    for (JsonElement row : table.getValue().getAsJsonArray()) {
                        rows.add(row.getAsJsonObject());
                    }
                    tables.put(table.getKey(), rows);
                }
            } catch (IOException e) {
                throw new RealmException("cannot read " + file, e);
            }
        }
    }

    private void commit() {
        synchronized (LOCK) {
            JsonObject root = new JsonObject();
            for (Map.Entry<String, List<JsonObject>> table : tables.entrySet()) {
                JsonArray rows = new JsonArray();
                table.getValue().forEach(rows::add);
                root.add(table.getKey(), rows);
            }
            File file = file();
            try {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RealmException("cannot write " + file, e);
            }
        }
    }

    /**
     * Runs the transaction and stores what it wrote; a failing transaction stores nothing.
     */
    public void executeTransaction(Transaction transaction) {
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            load();
            throw e;
        }
        commit();
    }

    /**
     * Writes only to memory and needs no open write transaction, unlike Realm, which throws
     * IllegalStateException outside one; only the commit in executeTransaction puts rows on disk.
     */
    public void insertOrUpdate(RealmModel object) {
        if (mediator != null) {
            mediator.insertOrUpdate(this, object, new HashMap<>());
        } else {
            Class<? extends RealmModel> clazz = object.getClass();
            storeRow(clazz.getSimpleName(), primaryKeyOf(clazz), GSON.toJsonTree(object).getAsJsonObject());
        }
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        try {
            for (int i = 0; i < json.length(); i++) {
                if (mediator != null) {
                    mediator.createOrUpdateUsingJsonObject(clazz, this, json.getJSONObject(i), true);
                } else {
                    insertOrUpdate(GSON.fromJson(json.getJSONObject(i).toString(), clazz));
                }
            }
        } catch (JSONException e) {
            throw new RealmException("could not import JSON", e);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * A copy that stays usable after the realm is closed.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        // Does not check that the object is managed, unlike Realm, which throws
        // IllegalArgumentException for an object that is not a valid managed one.
        if (mediator != null) {
            return mediator.createDetachedCopy(object, Integer.MAX_VALUE, new HashMap<>());
        }
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    public RealmSchema getSchema() {
        return new RealmSchema(mediator);
    }

    /**
     * Does nothing here, so the instance stays usable after close, unlike Realm, which releases
     * the instance and closes it when its last reference is closed.
     */
    @Override
    public void close() {
    }

    /**
     * Writes a row into the table, replacing the row with the same primary key; gives its index.
     */
    long storeRow(String table, String primaryKey, JsonObject row) {
        List<JsonObject> rows = tables.computeIfAbsent(table, t -> new ArrayList<>());
        if (primaryKey != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (Objects.equals(rows.get(i).get(primaryKey), row.get(primaryKey))) {
                    rows.set(i, row);
                    return i;
                }
            }
        }
        rows.add(row);
        return rows.size() - 1;
    }

    List<JsonObject> rows(Class<? extends RealmModel> clazz) {
        String table = mediator != null ? mediator.getSimpleClassName(clazz) : clazz.getSimpleName();
        List<JsonObject> rows = tables.get(table);
        return rows == null ? Collections.emptyList() : new ArrayList<>(rows);
    }

    <E extends RealmModel> E toObject(Class<E> clazz, JsonObject row) {
        if (mediator != null) {
            ColumnInfo columnInfo = getSchema().getColumnInfo(clazz);
            return mediator.newInstance(clazz, this, new Row(row), columnInfo, false, Collections.emptyList());
        }
        return GSON.fromJson(row, clazz);
    }

    private static String primaryKeyOf(Class<?> clazz) {
        for (Field field : Util.getOriginalModelClass((Class<? extends RealmModel>) clazz).getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field.getName();
            }
        }
        return null;
    }
}
