/*
 * Returns the serial that BluetoothBusEvent.toSerial derives from the device, the same result as
 * BlueRadUtil.parseSerial.
 */
package com.welnemex.util;

import android.bluetooth.BluetoothDevice;

import com.welnemex.therma.events.bluetooth.BluetoothBusEvent;

public final class VariableUtil {

    private VariableUtil() {
    }

    /**
     * The device's serial.
     */
    public static String parseString(BluetoothDevice device) {
        return BluetoothBusEvent.toSerial(device);
    }
}
