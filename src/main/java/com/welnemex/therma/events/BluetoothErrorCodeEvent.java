/*
 * Keeps only the first byte of the characteristic value; isScanError is true when that byte is 1.
 */
package com.welnemex.therma.events;

import android.bluetooth.BluetoothDevice;

import com.welnemex.therma.events.bluetooth.BluetoothBusEvent;

/**
 * An error code the device reported on its error characteristic.
 */
public class BluetoothErrorCodeEvent extends BluetoothBusEvent {
    public static final byte SCAN_ERROR = 1;

    private final byte errorCode;

    public BluetoothErrorCodeEvent(BluetoothDevice device, byte[] value) {
        super(device);
        // An empty value throws ArrayIndexOutOfBoundsException.
        this.errorCode = value[0];
    }

    public boolean isScanError() {
        return errorCode == SCAN_ERROR;
    }
}
