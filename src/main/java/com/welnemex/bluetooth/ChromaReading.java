package com.welnemex.bluetooth;

import com.welnemex.color.Observer;

/**
 * Readings of tristimulus instruments.
 */
public class ChromaReading {

    public static class Radius extends VTRGBCReading {

        public Radius(double[] sense, Observer observer, ChromaModuleInfo info, float volts) {
            super(sense, volts, info);
            throw new UnsupportedOperationException("issue 8");
        }
    }
}
