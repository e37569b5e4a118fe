/*
 * Copies a Gson JsonArray element by element into a primitive array of the same length; an element
 * that cannot be read as a number makes Gson throw, and an empty array gives an empty result.
 */
package com.welnemex.util.json;

import com.google.gson.JsonArray;

/**
 * Reads JSON number arrays into Java arrays.
 */
public final class JSONSerializer {

    private JSONSerializer() {
    }

    public static double[] toDoubles(JsonArray array) {
        double[] result = new double[array.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.get(i).getAsDouble();
        }
        return result;
    }

    public static float[] toFloatList(JsonArray array) {
        float[] result = new float[array.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.get(i).getAsFloat();
        }
        return result;
    }
}
