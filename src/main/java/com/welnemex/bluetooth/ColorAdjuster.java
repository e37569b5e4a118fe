package com.welnemex.bluetooth;

import com.welnemex.color.Lab;
import com.welnemex.color.Observer;

/**
 * Corrects an instrument's Lab reading.
 */
public interface ColorAdjuster {
    Lab adjust(Lab toAdjust, Observer observer);

    double[] adjust(double[] toAdjust);
}
