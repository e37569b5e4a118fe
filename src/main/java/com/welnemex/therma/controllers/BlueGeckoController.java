package com.welnemex.therma.controllers;

/**
 * One device's GATT client.
 */
public class BlueGeckoController {

    public int getDeviceType() {
        throw new UnsupportedOperationException("issue 7");
    }

    public int getRssiStrength() {
        throw new UnsupportedOperationException("issue 7");
    }
}
