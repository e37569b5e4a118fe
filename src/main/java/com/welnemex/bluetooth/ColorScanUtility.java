package com.welnemex.bluetooth;

import com.welnemex.color.ColorScan;
import com.welnemex.error.OnErrorListener;

import java8.util.concurrent.CompletableFuture;

/**
 * Module data of instruments, and scans rebuilt from it.
 */
public class ColorScanUtility {

    public interface OnReCalculationCompleteListener {
        void onReCalculationComplete(ColorScan scan);
    }

    /**
     * The module data of the instrument with this serial: from the device realm, else from the
     * server, then stored. A failure completes the future with the VariableException as cause.
     */
    public static CompletableFuture<ChromaModuleInfo> getChromaModuleInfo(String mac) {
        throw new UnsupportedOperationException("issue 8");
    }

    public static void recompute(String model, String batch, double[] raw,
                                 OnReCalculationCompleteListener listener, OnErrorListener errorListener) {
        throw new UnsupportedOperationException("issue 8");
    }

    /**
     * The mode a batch name ends with, as in "spectro_m1", else null.
     */
    public static ColorInstrument.MeasurementModes extractMeasurementMode(String model, String batch) {
        if (batch == null) {
            return null;
        }
        for (ColorInstrument.MeasurementModes mode : ColorInstrument.MeasurementModes.values()) {
            if (batch.endsWith("_" + mode.name())) {
                return mode;
            }
        }
        return null;
    }
}
