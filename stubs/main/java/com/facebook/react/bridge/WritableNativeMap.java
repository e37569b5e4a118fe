/*
 * Stand-in for React Native's bridge types (com.facebook.react.bridge), whose maps and arrays are
 * native code that cannot load on the host JVM. Only the members this SDK calls, backed by a map
 * and a list.
 */
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<java.lang.String, Object> values = new LinkedHashMap<>();

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof java.lang.Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof java.lang.Number) {
            return ReadableType.Number;
        } else if (value instanceof java.lang.String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        }
        return ReadableType.Array;
    }

    @Override
    public boolean hasKey(java.lang.String name) {
        return values.containsKey(name);
    }

    @Override
    public ReadableType getType(java.lang.String name) {
        // A key that was never put gives Null in this stub, unlike React Native, which throws
        // NoSuchKeyException.
        return typeOf(values.get(name));
    }

    @Override
    public boolean getBoolean(java.lang.String name) {
        return (java.lang.Boolean) values.get(name);
    }

    @Override
    public double getDouble(java.lang.String name) {
        return ((java.lang.Number) values.get(name)).doubleValue();
    }

    @Override
    public int getInt(java.lang.String name) {
        return ((java.lang.Number) values.get(name)).intValue();
    }

    @Override
    public java.lang.String getString(java.lang.String name) {
        return (java.lang.String) values.get(name);
    }

    @Override
    public ReadableMap getMap(java.lang.String name) {
        return (ReadableMap) values.get(name);
    }

    @Override
    public ReadableArray getArray(java.lang.String name) {
        return (ReadableArray) values.get(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<java.lang.String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public java.lang.String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public void putBoolean(java.lang.String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(java.lang.String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(java.lang.String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putString(java.lang.String key, java.lang.String value) {
        values.put(key, value);
    }

    @Override
    public void putMap(java.lang.String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public void putArray(java.lang.String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public java.lang.String toString() {
        return values.toString();
    }
}
