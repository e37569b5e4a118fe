/*
 * Receives scans an instrument captures, with color readings and spectrum readings on separate
 * callbacks.
 */
package com.welnemex.bluetooth;

import com.welnemex.color.ColorScan;

public interface OnColorCaptureListener {
    void onColorCapture(ColorInstrument instrument, ColorScan scan);

    void onSpectrumCapture(ColorInstrument instrument, ColorScan scan);
}
