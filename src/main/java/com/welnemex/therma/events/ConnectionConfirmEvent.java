package com.welnemex.therma.events;

import android.bluetooth.BluetoothDevice;

import com.welnemex.therma.events.bluetooth.BluetoothBusEvent;

/**
 * The device confirmed the connection write; carries the device type it was discovered as.
 */
public class ConnectionConfirmEvent extends BluetoothBusEvent {
    private final int variableDeviceType;

    public ConnectionConfirmEvent(BluetoothDevice device, int variableDeviceType) {
        super(device);
        this.variableDeviceType = variableDeviceType;
    }

    public int getVariableDeviceType() {
        return variableDeviceType;
    }
}
