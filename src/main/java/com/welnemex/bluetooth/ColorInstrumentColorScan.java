/*
 * A scan from a spectral instrument, holding its reflectance curve with serial, model, raw values,
 * gloss and measurement mode. Every Lab, the color int and the hex string are computed on demand
 * from the curve. Nothing is cached. The JSON constructor reads the keys that toMap writes, so a
 * scan can make a round trip through a map and back.
 */
package com.welnemex.bluetooth;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnemex.color.BLC;
import com.welnemex.color.BatchedColor;
import com.welnemex.color.BatchedLabColor;
import com.welnemex.color.ColorScan;
import com.welnemex.color.GlossMeasurement;
import com.welnemex.color.Illuminants;
import com.welnemex.color.LabColor;
import com.welnemex.color.Observer;
import com.welnemex.color.SpectralCurve;
import com.welnemex.util.json.JSONSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A scan of a spectral instrument: its reflectance curve, from which every Lab is computed.
 */
public class ColorInstrumentColorScan implements ColorScan {
    /**
     * The only source of every Lab this scan returns; it also supplies the batch name.
     */
    private final SpectralCurve curve;
    private final String serial;
    private final String model;
    private final double[] rawColor;
    private final GlossMeasurement gloss;
    private final ColorInstrument.MeasurementModes measurementMode;

    public ColorInstrumentColorScan(SpectralCurve curve, String serial, String model, double[] rawColor,
                                    GlossMeasurement gloss, ColorInstrument.MeasurementModes measurementMode) {
        this.curve = curve;
        this.serial = serial;
        this.model = model;
        // The array is stored as passed, so later changes by the caller show through getRawColor
        // and toMap.
        this.rawColor = rawColor;
        this.gloss = gloss;
        this.measurementMode = measurementMode;
    }

    /**
     * Reads what toMap writes: "curve", "start", "step", "batch" and "serial" are required.
     */
    public ColorInstrumentColorScan(JsonObject json) {
        // Missing optional keys give a null model, an empty raw array, null gloss and null mode. A
        // missing required key makes json.get return null, and the chained call throws
        // NullPointerException. An unknown mode name makes valueOf throw IllegalArgumentException.
        this(new SpectralCurve(json.get("batch").getAsString(),
                        JSONSerializer.toDoubles(json.getAsJsonArray("curve")),
                        json.get("start").getAsInt(), json.get("step").getAsInt()),
                json.get("serial").getAsString(),
                json.has("model") ? json.get("model").getAsString() : null,
                json.has("raw_color") ? JSONSerializer.toDoubles(json.getAsJsonArray("raw_color")) : new double[0],
                json.has("gloss") ? new GlossMeasurement(json.getAsJsonObject("gloss")) : null,
                json.has("measurement_mode")
                        ? ColorInstrument.MeasurementModes.valueOf(json.get("measurement_mode").getAsString())
                        : null);
    }

    @Override
    public LabColor getAdjustedLabColor(Illuminants illuminant, Observer observerAngle) {
        return curve.toLab(illuminant, observerAngle);
    }

    @Override
    public LabColor getAdjustedLabColor() {
        // With no arguments, D50 and the two-degree observer are used; toColor and toHex rely on
        // this.
        return getAdjustedLabColor(Illuminants.D50, Observer.TWO_DEGREE);
    }

    @Override
    public List<BatchedLabColor> getBatchedLabColors(Illuminants illuminant, Observer observerAngle) {
        List<BatchedLabColor> labs = new ArrayList<>();
        // Always exactly one entry, labelled with the curve's batch.
        labs.add(new BLC(curve.getBatch(), curve.toLab(illuminant, observerAngle)));
        return labs;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BatchedColor> Collection<T> getBatchedColors() {
        // Unchecked: the caller's T must accept a SpectralCurve, or a ClassCastException is thrown
        // where an element is used.
        return Collections.singletonList((T) curve);
    }

    @Override
    public GlossMeasurement getGloss() {
        return gloss;
    }

    @Override
    public ColorInstrument.MeasurementModes getMeasurementMode() {
        return measurementMode;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public double[] getRawColor() {
        return rawColor;
    }

    @Override
    public SpectralCurve getSpectralCurve() {
        return curve;
    }

    @Override
    public Map<String, Object> toMap() {
        // The curve's own entries are copied into a new map. "batch" and "serial" are then written
        // over any entries of the same name.
        Map<String, Object> map = new HashMap<>(curve.toMap());
        map.put("batch", curve.getBatch());
        map.put("serial", serial);
        if (model != null) {
            map.put("model", model);
        }
        // raw_color is always written, even when empty. model, gloss and measurement_mode appear
        // only when non-null, matching the constructor's has checks.
        map.put("raw_color", rawColor);
        if (gloss != null) {
            map.put("gloss", gloss.toMap());
        }
        if (measurementMode != null) {
            map.put("measurement_mode", measurementMode.name());
        }
        return map;
    }

    @Override
    public int toColor() {
        return getAdjustedLabColor().toColor();
    }

    @Override
    public String toHex() {
        return getAdjustedLabColor().toHex();
    }
}
