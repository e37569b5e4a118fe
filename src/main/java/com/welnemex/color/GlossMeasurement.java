/*
 * Holds a gloss score together with the coefficients and ambient sensor values behind it, built
 * either from stored JSON or from a live spectral scan. From JSON, the keys mirror those toMap
 * writes. From a scan, create picks the device's gloss output space and, by its batch name, runs
 * one of two pipelines. Both pipelines correct the spectral values with a field-calibration
 * factor, run model inference, derive a reference value and pass both through polynomial. An
 * absent optional ambient value stays null and is omitted from the map.
 */
package com.welnemex.color;

import android.util.Log;

import com.google.gson.JsonObject;
import com.welnemex.Variable;
import com.welnemex.bluetooth.ChromaModuleInfo;
import com.welnemex.bluetooth.SpectroInfo;
import com.welnemex.bluetooth.spectro.VTensorFlow;
import com.welnemex.bluetooth.spectro.VTensorFlow.OutputSpace;
import com.welnemex.therma.events.bluetooth.SpectralScanEvent;
import com.welnemex.util.Matrix;
import com.welnemex.util.json.JSONSerializer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

/**
 * Gloss measurement of a scan
 */
public class GlossMeasurement {
    private final float[] ambientSense;
    private final double[] coefficients;
    private final double gloss;
    private final Float ambientGloss;

    /**
     * "gloss" must be present; if it is missing, get returns null and getAsDouble throws.
     */
    public GlossMeasurement(JsonObject json) {
        ambientSense = JSONSerializer.toFloatList(json.getAsJsonArray("sense_values"));
        coefficients = JSONSerializer.toDoubles(json.getAsJsonArray("gloss_coefficients"));
        gloss = json.get("gloss").getAsDouble();
        ambientGloss = json.has("fifth_element") ? json.get("fifth_element").getAsFloat() : null;
    }

    private GlossMeasurement(
            float[] ambientSenseValues,
            double[] glossCoefficients,
            Float ambientGloss,
            double gloss
    ) {
        this.ambientSense = ambientSenseValues;
        this.coefficients = glossCoefficients;
        this.gloss = gloss;
        this.ambientGloss = ambientGloss;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("gloss", gloss);
        objectMap.put("gloss_coefficients", coefficients);
        objectMap.put("sense_values", ambientSense);
        if (ambientGloss != null) {
            objectMap.put("fifth_element", ambientGloss);
        }
        return objectMap;
    }

    public static GlossMeasurement create(
            SpectralScanEvent scanEvent,
            ChromaModuleInfo chromaModuleInfo
    ) {
        // Returns null when the scan lacks ambient values, when no output space is a gloss output,
        // or when the chosen one's batch is neither "gloss" nor "gloss_v2".
        if (scanEvent.getAmbientSenseValues() == null) {
            return null;
        }
        // Sorting by ascending priority means the gloss output with the smallest priority number
        // is used.
        Optional<OutputSpace> first = StreamSupport.stream(SpectroInfo.requireOutputSpaces(chromaModuleInfo.getSpectroInfo()))
                .filter(OutputSpace::isGlossOutput)
                .sorted((o1, o2) -> o1.getPriority() - o2.getPriority())
                .findFirst();
        if (first.isEmpty()) {
            return null;
        }
        final OutputSpace glossOutput = first.get();
        final String batch = glossOutput.getBatch();
        if (batch.equals("gloss")) {
            return createV1(scanEvent, chromaModuleInfo, glossOutput);
        } else if (batch.equals("gloss_v2")) {
            return createV2(scanEvent, chromaModuleInfo, glossOutput);
        } else {
            return null;
        }
    }

    private static GlossMeasurement createV2(SpectralScanEvent scanEvent, ChromaModuleInfo chromaModuleInfo, OutputSpace outputSpace) {
        // The version-2 path also needs the additional ambient value and returns null without it.
        if (scanEvent.getAdditionalAmbientSenseValue() == null) {
            return null;
        }
        /* sample specific normalization value */
        float sampleNormalizedGloss = outputSpace.normalizeGloss(scanEvent.getAdditionalAmbientSenseValue());
        /* background cal specific normalization value*/
        float fieldCalibrationNormalizedGloss = outputSpace.normalizeGloss(chromaModuleInfo.parseFieldCalibrationAmbientGlossValue());
        Log.e("Variable-SDK", "GlossMeasurement.createV2 fieldCalibrationNormalizedGloss not implemented");

        /* get spectral sensor data */
        float[] spectro = Matrix.splice(scanEvent.getSenseValues(), 24, 8);
        float[] fieldCalSpectro = Matrix.splice(chromaModuleInfo.copyFieldCalibrationSenseValues(), 24, 8);
        float[] correction = outputSpace.buildCorrectionFactor(scanEvent.getSerial(), fieldCalSpectro, false);
        // The loop runs over the correction factor's length, so the spliced scan values must have
        // at least that many entries.
        float[] correctedSpectro = new float[correction.length];
        for (int i = 0; i < correctedSpectro.length; i++) {
            correctedSpectro[i] = spectro[i] * correction[i];
        }

        /* run gloss tf inference */
        float[] glossResult = VTensorFlow.runInference(Variable.instance().getConfiguration().getApplicationContext(),
                outputSpace.getModels(), correctedSpectro, null, 0);
        /* calculate ref tile normalization factor */
        float[] whiteRef = Objects.requireNonNull(outputSpace.parseVerificationF("white"),
                "missing white tile for device package");
        // Scales the sample's normalized gloss by the ratio of the white tile's last verification
        // value to the field calibration's normalized gloss; this factor is the reference
        // subtracted inside polynomial.
        float referenceTileNormalizationFactor = sampleNormalizedGloss * (whiteRef[whiteRef.length - 1] / fieldCalibrationNormalizedGloss);
        double[] coefficients = outputSpace.getGlossCoefficients();
        double gloss = polynomial(coefficients, glossResult[0], referenceTileNormalizationFactor);

        // Stores the ambient values as read, unlike the version-1 path, which stores them after
        // scaling.
        return new GlossMeasurement(
                scanEvent.requireAmbientSenseValues(),
                coefficients,
                scanEvent.getAdditionalAmbientSenseValue(),
                gloss
        );
    }

    static GlossMeasurement createV1(SpectralScanEvent scanEvent, ChromaModuleInfo chromaModuleInfo, OutputSpace outputSpace) {
        float[] spectroSense = scanEvent.getSenseValues();
        float[] ambient = scanEvent.requireAmbientSenseValues();
        float[] correction = outputSpace.buildCorrectionFactor(scanEvent.getSerial(),
                chromaModuleInfo.copyFieldCalibrationSenseValues(), false);
        // The array is sized from the sense values, so the correction factor must be at least as
        // long.
        float[] correctedSpectro = new float[spectroSense.length];
        for (int i = 0; i < correctedSpectro.length; i++) {
            correctedSpectro[i] = spectroSense[i] * correction[i];
        }
        float[] glossOutput = VTensorFlow.runInference(Variable.instance().getConfiguration().getApplicationContext(),
                outputSpace.getModels(), correctedSpectro, null, 0);

        float[] calibratedGlossVal = chromaModuleInfo.parseAmbientFieldCalibrationSenseValues();
        float[] whiteRef = Objects.requireNonNull(outputSpace.parseVerificationF("white"),
                "missing white tile for gloss device data");
        for (int i = 0; i < ambient.length; i++) {
            // The tile's spectral values come first, so ambient[0] uses
            // whiteRef[correctedSpectro.length]. calibratedGlossVal needs at least ambient.length
            // entries.
            ambient[i] *= whiteRef[correctedSpectro.length + i] / calibratedGlossVal[i];
        }

        double[] coefficients = outputSpace.getGlossCoefficients();
        // The reference here is the mean of the ambient values scaled in place above, and the
        // result stores those scaled values.
        double gloss = polynomial(coefficients, glossOutput[0], Matrix.averageF(ambient));
        return new GlossMeasurement(
                ambient,
                coefficients,
                scanEvent.getAdditionalAmbientSenseValue(),
                gloss
        );
    }

    /**
     * Evaluates the polynomial in x - ref with the first coefficient on the highest power.
     * Example: coefficients {2, 3, 1}, x = 5 and ref = 1 give 2*16 + 3*4 + 1 = 45. An empty array
     * gives 0, and a NaN result is reported as -100.
     */
    static double polynomial(double[] coefficients, double x, double ref) {
        // subtract reference normalization value from gloss score
        double y = 0;
        for (int i = 0; i < coefficients.length; i++) {
            y += coefficients[i] * Math.pow(x - ref, coefficients.length - (i + 1));
        }
        return Double.isNaN(y) ? -100 : y;
    }

    public Float getAmbientGloss() {
        return ambientGloss;
    }

    /**
     * @return Gloss score of the sample, -100 when it could not be computed
     */
    public double getGloss() {
        return gloss;
    }

    public float[] toRaw() {
        return ambientSense;
    }
}
