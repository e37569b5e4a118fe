package com.welnemex.bluetooth;

import com.welnemex.error.OnErrorListener;

/**
 * A connected color instrument.
 */
public interface ColorInstrument {

    /**
     * The ordinal is the byte sent to the device.
     */
    enum MeasurementModes {
        m0, m1, m2, m3
    }

    boolean isConnected();

    String getSerial();

    void requestColorScan(OnColorCaptureListener listener, OnErrorListener errorListener);

    void requestColorScan(MeasurementModes measurementMode, OnColorCaptureListener listener, OnErrorListener errorListener);

    void requestCalibration(OnColorCaptureListener listener, OnErrorListener errorListener);

    boolean isCalibrated();

    ScanCount getScanCounts();
}
