package com.welnemex.therma;

/**
 * The manufacturer data a device advertises.
 */
public class AdvertisingPacket {
    private final byte[] data;

    public AdvertisingPacket(byte[] data) {
        this.data = data;
    }
}
