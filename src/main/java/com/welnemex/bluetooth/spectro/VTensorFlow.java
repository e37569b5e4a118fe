package com.welnemex.bluetooth.spectro;

import android.content.Context;

import org.tensorflow.lite.Interpreter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Runs a module's model files on an instrument's sense values.
 */
public class VTensorFlow {

    /**
     * Runs the model files (in the app's files directory) one after another: each takes the
     * output of the one before. extra, where given, follows the input of the first.
     */
    public static float[] runInference(Context context, List<String> models, float[] input, float[] extra, int options) {
        float[] values = input;
        if (extra != null) {
            values = new float[input.length + extra.length];
            System.arraycopy(input, 0, values, 0, input.length);
            System.arraycopy(extra, 0, values, input.length, extra.length);
        }
        for (String model : models) {
            try (Interpreter interpreter = new Interpreter(new File(context.getFilesDir(), model))) {
                float[][] output = new float[1][interpreter.getOutputTensor(0).numElements()];
                interpreter.run(new float[][]{values}, output);
                values = output[0];
            }
        }
        return values;
    }

    /**
     * One output of a spectral module: a batch, the models that compute it and their calibration
     * data.
     */
    public static class OutputSpace {
        private String batch;
        private int priority;
        private List<String> models;
        private int start;
        private int step;
        private float[] factoryWhiteSense;
        private float glossMin;
        private float glossMax;
        private Map<String, float[]> verificationTiles;
        private double[] glossCoefficients;

        public boolean isGlossOutput() {
            return batch.startsWith("gloss");
        }

        public int getPriority() {
            return priority;
        }

        public String getBatch() {
            return batch;
        }

        public int getWavelengthStart() {
            return start;
        }

        public int getWavelengthStep() {
            return step;
        }

        /**
         * The value within the space's gloss range, 0 at its minimum and 1 at its maximum.
         */
        public float normalizeGloss(float value) {
            return (value - glossMin) / (glossMax - glossMin);
        }

        /**
         * Per channel, the factory white sense over the field calibration sense, or its inverse.
         */
        public float[] buildCorrectionFactor(String serial, float[] fieldCalibration, boolean invert) {
            float[] factor = new float[factoryWhiteSense.length];
            for (int i = 0; i < factor.length; i++) {
                factor[i] = invert ? fieldCalibration[i] / factoryWhiteSense[i] : factoryWhiteSense[i] / fieldCalibration[i];
            }
            return factor;
        }

        public List<String> getModels() {
            return models;
        }

        /**
         * A tile's reference values: one per spectral sense channel, then one per ambient channel;
         * null for an unknown tile.
         */
        public float[] parseVerificationF(String tile) {
            return verificationTiles == null ? null : verificationTiles.get(tile);
        }

        public double[] getGlossCoefficients() {
            return glossCoefficients;
        }
    }
}
