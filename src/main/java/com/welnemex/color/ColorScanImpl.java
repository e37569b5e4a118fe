/*
 * Holds one parsed scan, all read once in the constructor: identifiers, raw sensor values,
 * adjusted Lab colors for the two- and ten-degree observers, per-batch Lab colors and an optional
 * gloss measurement. Optional numeric fields use -1 and the model uses an empty string to mark
 * absence, and toMap leaves those keys out when writing the scan back to a map. Color and hex
 * output use the two-degree adjusted color.
 */
package com.welnemex.color;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnemex.bluetooth.ColorInstrument;
import com.welnemex.bluetooth.ColorScanUtility;
import com.welnemex.util.json.JSONSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/* Package */
class ColorScanImpl implements ColorScan {
    private final String batch;
    private final String serial;
    private final String model;
    private final long scanCount;
    private final double[] colorSense;
    private final float volts;
    private final LabColor adjustedLabColor;
    private final LabColor adjusted10DegreeLabColor;
    private final List<BatchedLabColor> batchedLabColors;
    private final GlossMeasurement gloss;

    /**
     * "batch", "serial" and "batched_labs" are required; if one is missing, Gson returns null and
     * the following call throws.
     */
    ColorScanImpl(JsonObject scanJson) {
        batch = scanJson.get("batch").getAsString();
        serial = scanJson.get("serial").getAsString();
        model = scanJson.has("model") ? scanJson.get("model").getAsString() : "";
        scanCount = scanJson.has("scan_count") ? scanJson.get("scan_count").getAsLong() : -1;
        colorSense = JSONSerializer.toDoubles(scanJson.getAsJsonArray("raw_color"));
        volts = scanJson.has("battery") ? scanJson.get("battery").getAsFloat() : -1;

        adjustedLabColor = new Lab(scanJson.getAsJsonObject("adjusted_lab"));
        adjusted10DegreeLabColor = new Lab(scanJson.getAsJsonObject("adjusted_lab_10_degree"));
        JsonArray batchedLabs = scanJson.getAsJsonArray("batched_labs");
        batchedLabColors = new ArrayList<>(batchedLabs.size());
        for (JsonElement batchedElement : batchedLabs) {
            JsonObject batchedLab = batchedElement.getAsJsonObject();
            // Each batched entry supplies both its batch name and its Lab values from the same
            // JSON object.
            batchedLabColors.add(new BLC(
                    batchedLab.get("batch").getAsString(),
                    new Lab(batchedLab)
            ));
        }
        if (scanJson.has("gloss")) {
            gloss = new GlossMeasurement(scanJson.getAsJsonObject("gloss"));
        } else {
            gloss = null;
        }
    }

    public LabColor getAdjustedLabColor(Illuminants illuminant, Observer observerAngle) {
        // TEN_DEGREE selects the ten-degree color; every other observer falls to the two-degree
        // one, and a null observer throws from the switch.
        switch (observerAngle) {
            case TEN_DEGREE:
                return adjusted10DegreeLabColor.toLab(illuminant);
            default:
                return adjustedLabColor.toLab(illuminant);
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("batch", batch);
        result.put("serial", serial);
        if (!TextUtils.isEmpty(model)) {
            result.put("model", model);
        }
        // A battery reading of exactly -1 cannot be told apart from absent, so it is dropped.
        if (volts != -1) {
            result.put("battery",  volts);
        }
        if (scanCount != -1) {
            result.put("scan_count", scanCount);
        }
        result.put("raw_color", colorSense);
        result.put("adjusted_lab",adjustedLabColor.toMap());
        result.put("adjusted_lab_10_degree",adjusted10DegreeLabColor.toMap());
        List<Map<String, Object>> batches = new ArrayList<>();
        for (BatchedLabColor batchedLabColor : batchedLabColors) {
            Map<String, Object> batchedLab = new HashMap<>();
            batchedLab.put("batch", batchedLabColor.getBatch());
            // Each entry nests its Lab under "lab" next to "batch", the layout
            // BatchedLabColor.create reads.
            batchedLab.put("lab", batchedLabColor.toLab(batchedLabColor.getIlluminant()).toMap());
            batches.add(batchedLab);
        }
        result.put("batched_labs", batches);
        return result;
    }

    @Override
    public ColorInstrument.MeasurementModes getMeasurementMode() {
        // The mode is derived from model and batch on every call rather than stored.
        return ColorScanUtility.extractMeasurementMode(model, batch);
    }

    @Override
    public int toColor() {
        return adjustedLabColor.toColor();
    }

    @Override
    public String toHex() {
        return adjustedLabColor.toHex();
    }

    public List<BatchedLabColor> getBatchedLabColors(final Illuminants illuminant, final Observer observerAngle) {
        // Keeps only entries whose illuminant and observer equal the arguments exactly, with no
        // conversion; the list is empty when none match.
        return StreamSupport.stream(batchedLabColors)
                .filter(labColor -> Objects.equals(labColor.getIlluminant(), illuminant)
               && Objects.equals(labColor.getObserverAngle(), observerAngle))
                .collect(Collectors.toList());
    }

    /**
     * Get the adjusted Lab values of this scan
     *
     * @return Lab object containing adjusted values
     */
    public LabColor getAdjustedLabColor() {
        return adjustedLabColor;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public <T extends BatchedColor> Collection<T> getBatchedColors() {
        // Returns the internal list itself; its elements are BLC instances, so T must be a type
        // they satisfy.
        return (Collection<T>) batchedLabColors;
    }

    @Override
    public GlossMeasurement getGloss() {
        return gloss;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public double[] getRawColor() {
        return colorSense;
    }

    @Override
    public SpectralCurve getSpectralCurve() {
        return null;
    }

}
