package com.welnemex.bluetooth;

import com.welnemex.bluetooth.spectro.VTensorFlow;

import java.util.List;

/**
 * A spectral module's output spaces.
 */
public class SpectroInfo {

    public static List<VTensorFlow.OutputSpace> requireOutputSpaces(SpectroInfo info) {
        throw new UnsupportedOperationException("issue 9");
    }
}
