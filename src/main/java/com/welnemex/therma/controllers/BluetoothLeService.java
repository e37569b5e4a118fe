package com.welnemex.therma.controllers;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

/**
 * The bound service that scans for, connects to and talks with Bluetooth LE devices.
 */
public class BluetoothLeService extends Service {

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void startLeScan(List<ScanFilter> filters, ScanCallback callback) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void stopLeScan(ScanCallback callback) {
        throw new UnsupportedOperationException("issue 7");
    }

    public boolean newBluetoothDevice(ScanResult result) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void sortBySignalStrength(List<BluetoothDevice> devices) {
        throw new UnsupportedOperationException("issue 7");
    }

    public BlueGeckoController getBleDevice(BluetoothDevice device) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void connectDevice(BluetoothDevice device) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void disconnectDevice(BluetoothDevice device) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void writeCharacteristic(BluetoothDevice device, String uuid, byte[] value) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void readCharacteristic(BluetoothDevice device, String uuid) {
        throw new UnsupportedOperationException("issue 7");
    }

    public boolean hasCharacteristic(BluetoothDevice device, String uuid) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void requestSignalStrength(BluetoothDevice device) {
        throw new UnsupportedOperationException("issue 7");
    }
}
