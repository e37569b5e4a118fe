/*
 * Realm record of a product's reflectance curve, rebuilt as a SpectralCurve on each call.
 */
package com.welnemex.product;

import com.welnemex.color.SpectralCurve;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A product's reflectance spectrum (VRLMSpectrum).
 */
public class OfflineSpectralColor extends RealmObject implements SpectralProductColor {
    private String batch;
    private int start;
    private int step;
    private RealmList<Double> curve = new RealmList<>();

    @Override
    public SpectralCurve getSpectralCurve() {
        // Copies the managed list into a plain array by unboxing each Double, so a null element
        // would throw NullPointerException.
        double[] values = new double[curve.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = curve.get(i);
        }
        return new SpectralCurve(batch, values, start, step);
    }
}
