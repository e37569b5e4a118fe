package com.welnemex.bluetooth.spectro;

import android.content.Context;

import java.util.List;

/**
 * Runs a module's model files on an instrument's sense values.
 */
public class VTensorFlow {

    public static float[] runInference(Context context, List<String> models, float[] input, float[] extra, int options) {
        throw new UnsupportedOperationException("issue 9");
    }

    /**
     * One output of a spectral module: a batch, the models that compute it and their calibration
     * data.
     */
    public static class OutputSpace {

        public boolean isGlossOutput() {
            throw new UnsupportedOperationException("issue 9");
        }

        public int getPriority() {
            throw new UnsupportedOperationException("issue 9");
        }

        public String getBatch() {
            throw new UnsupportedOperationException("issue 9");
        }

        public float normalizeGloss(float value) {
            throw new UnsupportedOperationException("issue 9");
        }

        public float[] buildCorrectionFactor(String serial, float[] fieldCalibration, boolean invert) {
            throw new UnsupportedOperationException("issue 9");
        }

        public List<String> getModels() {
            throw new UnsupportedOperationException("issue 9");
        }

        public float[] parseVerificationF(String tile) {
            throw new UnsupportedOperationException("issue 9");
        }

        public double[] getGlossCoefficients() {
            throw new UnsupportedOperationException("issue 9");
        }
    }
}
