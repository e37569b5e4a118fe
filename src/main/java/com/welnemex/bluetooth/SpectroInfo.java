/*
 * Holds a spectral module's output spaces. requireOutputSpaces throws NullPointerException with a
 * message when the module has none, so callers such as getChromaModuleInfo check for null first.
 */
package com.welnemex.bluetooth;

import com.welnemex.bluetooth.spectro.VTensorFlow;

import java.util.List;
import java.util.Objects;

/**
 * A spectral module's output spaces.
 */
public class SpectroInfo {
    private List<VTensorFlow.OutputSpace> outputSpaces;

    public static List<VTensorFlow.OutputSpace> requireOutputSpaces(SpectroInfo info) {
        return Objects.requireNonNull(info, "module has no spectro info").outputSpaces;
    }
}
