/*
 * Stand-in for React Native's bridge types (com.facebook.react.bridge), whose maps and arrays are
 * native code that cannot load on the host JVM. Only the members this SDK calls, backed by a map
 * and a list.
 */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
