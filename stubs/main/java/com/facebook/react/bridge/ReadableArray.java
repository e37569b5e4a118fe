/*
 * Stand-in for React Native's bridge types (com.facebook.react.bridge), whose maps and arrays are
 * native code that cannot load on the host JVM. Only the members this SDK calls, backed by a map
 * and a list.
 */
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    ReadableType getType(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    String getString(int index);

    ReadableMap getMap(int index);

    ReadableArray getArray(int index);
}
