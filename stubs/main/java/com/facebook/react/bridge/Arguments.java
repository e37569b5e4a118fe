/*
 * Stand-in for React Native's bridge types (com.facebook.react.bridge), whose maps and arrays are
 * native code that cannot load on the host JVM. Only the members this SDK calls, backed by a map
 * and a list.
 */
package com.facebook.react.bridge;

public final class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
