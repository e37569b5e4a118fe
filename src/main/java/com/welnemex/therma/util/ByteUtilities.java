package com.welnemex.therma.util;

/**
 * Decodes characteristic values: two bytes a value, little-endian, unsigned.
 */
public final class ByteUtilities {

    private ByteUtilities() {
    }

    public static int byteArrayToIntLE(byte[] value, int offset) {
        return (value[offset] & 0xFF) | ((value[offset + 1] & 0xFF) << 8);
    }

    /**
     * count values from offset, each scaled from 0..65535 to 0..1.
     */
    public static float[] byteArrayToSpectralSense(byte[] value, int offset, int count) {
        float[] sense = new float[count];
        for (int i = 0; i < count; i++) {
            sense[i] = byteArrayToIntLE(value, offset + 2 * i) / 65535f;
        }
        return sense;
    }

    public static float[] byteArrayToAmbientSense(byte[] value, int offset, int count) {
        return byteArrayToSpectralSense(value, offset, count);
    }
}
