/*
 * Returns the serial that BluetoothBusEvent.toSerial derives from the device, the same result as
 * VariableUtil.parseString.
 */
package com.welnemex.therma.util;

import android.bluetooth.BluetoothDevice;

import com.welnemex.therma.events.bluetooth.BluetoothBusEvent;

public final class BlueRadUtil {

    private BlueRadUtil() {
    }

    /**
     * The device's serial.
     */
    public static String parseSerial(BluetoothDevice device) {
        return BluetoothBusEvent.toSerial(device);
    }
}
