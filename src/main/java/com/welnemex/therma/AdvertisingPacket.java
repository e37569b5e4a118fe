package com.welnemex.therma;

/**
 * The manufacturer data a device advertises: a product byte, its type byte, then the radio's
 * hardware and firmware versions.
 */
public class AdvertisingPacket {
    private final byte[] data;

    public AdvertisingPacket(byte[] data) {
        this.data = data;
    }

    public int getHardwareVersion() {
        return data != null && data.length > 2 ? data[2] & 0xFF : 0;
    }

    public int getFirmwareVersion() {
        return data != null && data.length > 3 ? data[3] & 0xFF : 0;
    }
}
