/*
 * Stand-in for React Native's bridge types (com.facebook.react.bridge), whose maps and arrays are
 * native code that cannot load on the host JVM. Only the members this SDK calls, backed by a map
 * and a list.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, ReadableArray value);
}
