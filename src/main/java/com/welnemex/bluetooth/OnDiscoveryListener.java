package com.welnemex.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface OnDiscoveryListener {
    /**
     * The devices found, strongest signal first.
     */
    void onDiscoveryComplete(List<BluetoothDevice> devices);
}
