package com.welnemex.color;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welnemex.bluetooth.ColorInstrument;
import com.welnemex.bluetooth.ColorInstrumentColorScan;
import com.welnemex.bluetooth.ColorScanUtility;
import com.welnemex.error.OnErrorListener;
import com.welnemex.search.ColorSearchTerm;

import java.util.Collection;
import java.util.Map;

public interface ColorScan extends ColorSearchTerm, Colorable {

    /**
     * The observer chooses which stored adjusted color is used; the illuminant is then applied by
     * conversion.
     */
    LabColor getAdjustedLabColor(Illuminants illuminant, Observer observerAngle);

    /**
     * Get the batched colors of this scan
     * @param <T> Type of batched color
     * @return collection
     */
    <T extends BatchedColor> Collection<T> getBatchedColors();

    GlossMeasurement getGloss();

    ColorInstrument.MeasurementModes getMeasurementMode();

    String getModel();

    double[] getRawColor();

    /**
     * Parses a scan from JSON; a "curve" entry selects the instrument scan type.
     */
    static ColorScan create(String json) {
        // Only the presence of "curve" matters, not its value. With it, ColorInstrumentColorScan
        // parses the JSON; without it, ColorScanImpl does.
        JsonObject root = new Gson().fromJson(json, JsonObject.class);
        if (root.has("curve")) {
            return new ColorInstrumentColorScan(root);
        } else {
            return new ColorScanImpl(root);
        }
    }

    /**
     * Recomputes a scan from raw color values.
     */
    static void calculate(String model, String batch, double[] raw,
                          ColorScanUtility.OnReCalculationCompleteListener successListener,
                          OnErrorListener errorListener) {
        // Nothing is returned here; the result or the error arrives through the listeners.
        ColorScanUtility.recompute(model, batch, raw, successListener, errorListener);
    }

    SpectralCurve getSpectralCurve();

    Map<String, Object> toMap();
}
