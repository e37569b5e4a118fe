package com.welnemex.error;

import android.bluetooth.BluetoothDevice;

/**
 * The connection to a device failed before its services were ready.
 */
public class ServiceDiscoveryException extends VariableException {

    public ServiceDiscoveryException(BluetoothDevice device) {
        super(9002, "failed to connect to " + device.getAddress());
    }
}
