/*
 * Stand-in for React Native's bridge types (com.facebook.react.bridge), whose maps and arrays are
 * native code that cannot load on the host JVM. Only the members this SDK calls, backed by a map
 * and a list.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableType getType(int index) {
        return WritableNativeMap.typeOf(values.get(index));
    }

    @Override
    public boolean getBoolean(int index) {
        return (java.lang.Boolean) values.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((java.lang.Number) values.get(index)).doubleValue();
    }

    @Override
    public java.lang.String getString(int index) {
        return (java.lang.String) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushString(java.lang.String value) {
        values.add(value);
    }

    @Override
    public void pushMap(ReadableMap value) {
        values.add(value);
    }

    @Override
    public void pushArray(ReadableArray value) {
        values.add(value);
    }

    @Override
    public java.lang.String toString() {
        return values.toString();
    }
}
