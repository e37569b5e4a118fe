/*
 * Keeps one BlueGeckoController per device address, created by newBluetoothDevice from scan
 * results that a DeviceFactory detector recognises, and hands connects, reads, writes and RSSI
 * requests to that controller. Callers must pass every device through newBluetoothDevice before
 * connectDevice, writeCharacteristic, readCharacteristic, hasCharacteristic or
 * requestSignalStrength, since those call the controller without a null check. Scanning goes
 * straight to the system LE scanner with the caller's filters and callback.
 */
package com.welnemex.therma.controllers;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welnemex.therma.controllers.callbacks.DeviceFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bound service that scans for, connects to and talks with Bluetooth LE devices; one
 * BlueGeckoController a recognised device.
 */
public class BluetoothLeService extends Service {

    private final IBinder mBinder = new LocalBinder();
    /**
     * Keyed by address string; nothing here removes an entry, so disconnectDevice keeps the
     * controller for a later reconnect.
     */
    private final Map<String, BlueGeckoController> controllers = new ConcurrentHashMap<>();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private BluetoothLeScanner scanner() {
        return ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
    }

    public void startLeScan(List<ScanFilter> filters, ScanCallback callback) {
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner().startScan(filters, settings, callback);
    }

    public void stopLeScan(ScanCallback callback) {
        scanner().stopScan(callback);
    }

    /**
     * True for a record a detector recognises; keeps a controller for its device.
     */
    public boolean newBluetoothDevice(ScanResult result) {
        DeviceFactory.Detector detector = DeviceFactory.detect(result.getScanRecord());
        if (detector == null) {
            return false;
        }
        // A first sighting builds the controller from this record; later ones only refresh the
        // RSSI, so device type and advertising packet stay as first seen. Example: advertisements
        // at -70 then -75 leave one controller with RSSI -75.
        BlueGeckoController controller = controllers.get(result.getDevice().getAddress());
        if (controller == null) {
            // detect returns only a detector whose getDeviceType gave non-null for this record, so
            // the type unboxes to int without error.
            controllers.put(result.getDevice().getAddress(), new BlueGeckoController(result.getDevice(),
                    detector.getDeviceType(result.getScanRecord()), detector.getAdvertisingPacket(result.getScanRecord()),
                    result.getRssi()));
        } else {
            controller.setRssiStrength(result.getRssi());
        }
        return true;
    }

    /**
     * Strongest signal first.
     */
    public void sortBySignalStrength(List<BluetoothDevice> devices) {
        // Sorts in descending order; Integer.compare rather than subtraction avoids overflow with
        // the MIN_VALUE that unknown devices get, which puts them last. Example: -70, unknown, -40
        // becomes -40, -70, unknown.
        Collections.sort(devices, (a, b) -> Integer.compare(rssi(b), rssi(a)));
    }

    private int rssi(BluetoothDevice device) {
        BlueGeckoController controller = getBleDevice(device);
        return controller == null ? Integer.MIN_VALUE : controller.getRssiStrength();
    }

    public BlueGeckoController getBleDevice(BluetoothDevice device) {
        return controllers.get(device.getAddress());
    }

    public void connectDevice(BluetoothDevice device) {
        getBleDevice(device).connect(this);
    }

    public void disconnectDevice(BluetoothDevice device) {
        BlueGeckoController controller = getBleDevice(device);
        // Unknown devices are ignored here, unlike in the other per-device methods.
        if (controller != null) {
            controller.disconnect();
        }
    }

    public void writeCharacteristic(BluetoothDevice device, String uuid, byte[] value) {
        getBleDevice(device).write(uuid, value);
    }

    public void readCharacteristic(BluetoothDevice device, String uuid) {
        getBleDevice(device).read(uuid);
    }

    public boolean hasCharacteristic(BluetoothDevice device, String uuid) {
        return getBleDevice(device).find(uuid) != null;
    }

    public void requestSignalStrength(BluetoothDevice device) {
        getBleDevice(device).readRssi();
    }
}
