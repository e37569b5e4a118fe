/*
 * Base of every instrument class. The static create chooses the spectral or tristimulus subclass
 * from the device type. The constructor registers the instance on the default EventBus, so its two
 * main-thread handlers keep connection state and battery volts for its own peripheral. calibrate
 * chains calibration requests until the subclass's scan count is reached, then hands the scans to
 * the subclass for validation. Subclasses supply the connection setup, that count and the
 * validation.
 */
package com.welnemex.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welnemex.color.ColorScan;
import com.welnemex.error.OnErrorListener;
import com.welnemex.error.VariableException;
import com.welnemex.therma.controllers.BluetoothLeService;
import com.welnemex.therma.events.bluetooth.BatteryVoltageReadEvent;
import com.welnemex.therma.events.bluetooth.BluetoothBusEvent;
import com.welnemex.therma.events.bluetooth.ConnectionStateChangedEvent;
import com.welnemex.util.ThreadMarshaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * What every instrument shares: its device, the service that talks to it, its connection state,
 * its last battery reading and the calibration sequence.
 */
public abstract class AbstractColorInstrument implements ColorInstrument {

    /**
     * Called once per successful calibrate, after validateAndCalibrate has returned without
     * throwing.
     */
    public interface OnCalibrationListener {
        void onCalibrated(ColorInstrument instrument);
    }

    protected final BluetoothLeService mService;
    private final BluetoothDevice peripheral;
    /**
     * Starts true before any event arrives. An event for this peripheral sets it true only for
     * STATE_CONNECTED_WITH_SERVICES; any other state sets it false.
     */
    private boolean connected = true;
    /**
     * Battery volts of the last BatteryVoltageReadEvent, -1 until one arrives.
     */
    protected float lastBatteryLevel = -1;

    /**
     * Device types 2 and 4 are spectral instruments; every other type is tristimulus.
     */
    public static AbstractColorInstrument create(BluetoothDevice device, BluetoothLeService service, int deviceType) {
        switch (deviceType) {
            case 2:
            case 4:
                return new SpectroPrintColorInstrument(device, service);
            default:
                return new TristimulusColorInstrument(device, service);
        }
    }

    AbstractColorInstrument(BluetoothDevice peripheral, BluetoothLeService service) {
        this.peripheral = peripheral;
        this.mService = service;
        // Registering here is what routes connection and battery events to this instance's onEvent
        // handlers from the moment it is built.
        EventBus.getDefault().register(this);
    }

    public BluetoothDevice getPeripheral() {
        return peripheral;
    }

    @Override
    public String getSerial() {
        return BluetoothBusEvent.toSerial(peripheral);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public ScanCount getScanCounts() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionStateChangedEvent event) {
        // Every registered instrument receives every device's events; this equality check keeps
        // only those for its own peripheral.
        if (peripheral.equals(event.getBluetoothDevice())) {
            connected = event.getConnectionState() == ConnectionStateChangedEvent.STATE_CONNECTED_WITH_SERVICES;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryVoltageReadEvent event) {
        if (peripheral.equals(event.getBluetoothDevice())) {
            lastBatteryLevel = (float) event.getVoltage();
        }
    }

    /**
     * Takes getCalibrationScanCount() calibration scans, then validates and applies them.
     */
    public void calibrate(OnCalibrationListener listener, OnErrorListener errorListener) {
        // Each calibrate call owns a fresh list, so scans from one calibration never mix with
        // another's.
        final List<ColorScan> scans = new ArrayList<>();
        requestCalibration(new OnColorCaptureListener() {
            @Override
            public void onColorCapture(ColorInstrument instrument, ColorScan scan) {
                scans.add(scan);
                // With a count of 3, the first two captures each post a new request and the third
                // goes on to validation.
                if (scans.size() < getCalibrationScanCount()) {
                    // Posted: the instrument clears its listeners once this callback returns.
                    final OnColorCaptureListener next = this;
                    ThreadMarshaller.dispatch(() -> requestCalibration(next, errorListener));
                    return;
                }
                try {
                    // If validation throws, the error listener gets the exception and onCalibrated
                    // is not called.
                    validateAndCalibrate(scans);
                    listener.onCalibrated(AbstractColorInstrument.this);
                } catch (VariableException e) {
                    errorListener.onError(e);
                }
            }

            @Override
            public void onSpectrumCapture(ColorInstrument instrument, ColorScan scan) {
                // A spectrum capture is counted exactly like a color capture.
                onColorCapture(instrument, scan);
            }
        }, errorListener);
    }

    abstract void init(String mac, DeviceConnectionListener listener, OnErrorListener errorListener);

    protected abstract int getCalibrationScanCount();

    /**
     * Throws VariableException when the collected scans are rejected. calibrate then passes the
     * exception to the error listener.
     */
    protected abstract <T extends ColorScan> void validateAndCalibrate(Collection<T> scans) throws VariableException;
}
