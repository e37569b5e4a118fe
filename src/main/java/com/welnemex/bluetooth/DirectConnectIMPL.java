/*
 * Drives one connection attempt to a single Bluetooth device as a sequence of EventBus events, and
 * reports progress through a DeviceConnectionListener. start reports state 1 to 3, asks the
 * manager's BluetoothLeService to connect, and registers for events. A ConnectionStateChangedEvent
 * with services discovered moves the attempt to 4 and writes a confirm byte. The following
 * ConnectionConfirmEvent moves it to 5, builds and initializes the instrument, and reads its
 * characteristics. A failure or disconnect cancels the attempt and reports a
 * ServiceDiscoveryException; listener calls go through ThreadMarshaller, and the manager's
 * mService and mPeripheral are shared state.
 */
package com.welnemex.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.welnemex.error.OnErrorListener;
import com.welnemex.error.ServiceDiscoveryException;
import com.welnemex.therma.controllers.BlueGeckoController;
import com.welnemex.therma.events.ConnectionConfirmEvent;
import com.welnemex.therma.events.bluetooth.ConnectionStateChangedEvent;
import com.welnemex.util.CancelableTask;
import com.welnemex.util.ThreadMarshaller;
import com.welnemex.util.VariableUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DirectConnectIMPL implements CancelableTask, DeviceConnectionListener {

    /**
     * isCanceled stops event handling once cancel has run; didComplete tells cancel that the
     * handshake succeeded, so the link must stay up.
     */
    private boolean isCanceled, didComplete = false;
    private final DeviceConnectionListener deviceConnectionListener;
    private final OnErrorListener errorCallback;
    private final ConnectionManager connectionManager;
    private final BluetoothDevice bluetoothDevice;

    DirectConnectIMPL(
            DeviceConnectionListener deviceConnectionListener,
            OnErrorListener errorCallback,
            ConnectionManager connectionManager,
            BluetoothDevice bluetoothDevice
    ) {
        this.deviceConnectionListener = deviceConnectionListener;
        this.errorCallback = errorCallback;
        this.connectionManager = connectionManager;
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Reports the state change before connecting, and registers with the EventBus only after
     * connectDevice has been issued. It returns itself so the caller can hold it as the running
     * CancelableTask.
     */
    CancelableTask start() {
        onStateChange(1, 3, null);
        connectionManager.mService.connectDevice(bluetoothDevice);
        EventBus.getDefault().register(this);
        return this;
    }

    @Override
    public void cancel() {
        // A completed handshake sets didComplete first, so cancel then only unregisters and leaves
        // the device connected; cancelling earlier also disconnects it.
        if(!didComplete) {
            connectionManager.mService.disconnectDevice(bluetoothDevice);
        }
        isCanceled = true;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isRunning() {
        return !isCanceled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionStateChangedEvent event) {
        // Events for other devices and events after cancel are dropped; states other than the
        // three cases below pass through the switch untouched.
        if(!bluetoothDevice.equals(event.getBluetoothDevice())) return;
        if(isCanceled) return;
        switch (event.getConnectionState()) {
            // A failed initialization or a disconnect aborts the attempt. cancel disconnects and
            // unregisters, and then the error is reported.
            case ConnectionStateChangedEvent.STATE_FAILED_INITIALIZATION:
            case BluetoothProfile.STATE_DISCONNECTED:
                Log.wtf(
                        "Variable-SDK",
                        "state " + event.getConnectionState() +
                                " reason: " + event.getGattStatus() + " addr: " + event.getBluetoothDevice().getAddress()
                );
                cancel();
                errorCallback.onError(new ServiceDiscoveryException(event.getBluetoothDevice()));
                break;
            case ConnectionStateChangedEvent.STATE_CONNECTED_WITH_SERVICES:
                onStateChange(3, 4, null);
                // Writing the single byte 1 to the confirm characteristic starts the confirmation
                // step; the attempt then waits for a ConnectionConfirmEvent from the same device.
                connectionManager.mService.writeCharacteristic(
                        bluetoothDevice, BlueGeckoController.CONFIRM_UUID, new byte[]{1}
                );
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionConfirmEvent event) {
        if(!event.getBluetoothDevice().equals(bluetoothDevice)) return;
        onStateChange(4, 5, null);

        // Passing this as the listener means the initialized instrument arrives through
        // onDeviceReady, which stores it on the manager. Init errors disconnect the device and
        // reach the error callback through ThreadMarshaller.
        AbstractColorInstrument.create(bluetoothDevice, connectionManager.mService, event.getVariableDeviceType())
                .init(
                        VariableUtil.parseString(bluetoothDevice),
                        this,
                        error -> {
                            connectionManager.mService.disconnectDevice(bluetoothDevice);
                            ThreadMarshaller.dispatch(() -> errorCallback.onError(error));
                        }
                );

        // read the optional characteristic only if the device exposes it
        if (connectionManager.mService.hasCharacteristic(event.getBluetoothDevice(), BlueGeckoController.BATTERY_SCALING_UUID)) {
            connectionManager.mService.readCharacteristic(event.getBluetoothDevice(), BlueGeckoController.BATTERY_SCALING_UUID);
        }
        connectionManager.mService.readCharacteristic(event.getBluetoothDevice(), BlueGeckoController.SERIAL_UUID);
        connectionManager.mService.readCharacteristic(event.getBluetoothDevice(), BlueGeckoController.BATTERY_VOLTAGE_UUID);

        connectionManager.mService.requestSignalStrength(event.getBluetoothDevice());
        // didComplete must be set before cancel, otherwise cancel would disconnect the device that
        // was just initialized.
        didComplete = true;
        cancel();
    }

    @Override
    public void onStateChange(int prevState, int state, Object data) {
        ThreadMarshaller.dispatch(() -> deviceConnectionListener.onStateChange(prevState, state, data));
    }

    @Override
    public void onDeviceReady(ColorInstrument initializedPeripheral) {
        // The manager's peripheral is assigned before the listener call is dispatched, so
        // getConnectedPeripheral can return it.
        connectionManager.mPeripheral = initializedPeripheral;
        ThreadMarshaller.dispatch(() -> deviceConnectionListener.onDeviceReady(initializedPeripheral));
    }
}
