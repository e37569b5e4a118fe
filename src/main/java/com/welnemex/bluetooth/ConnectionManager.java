package com.welnemex.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.welnemex.error.BluetoothDiscoveryException;
import com.welnemex.error.OnErrorListener;
import com.welnemex.therma.controllers.BluetoothLeService;
import com.welnemex.therma.events.bluetooth.ConnectionStateChangedEvent;
import com.welnemex.util.CancelableTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This is the main class responsible for accessing all of the bluetooth functions
 * of the SDK.
 *
 */
public class ConnectionManager extends Service {

    /**
     * This is the intent extra to be added to the intent used to bind to this service
     *
     * It must be set, but can be blank.
     * If the API key needs to be modified dynamically after the service is already initialized,
     * use {@link ChromaMinerService.Session#API_KEY}
     */
    public static final String EXTRA_API_KEY = "com.welnemex.intent.extras.api_key";

    private Pair<DeviceConnectionListener, OnErrorListener> companionDeviceListeners;
    /**
     * Set by DirectConnectIMPL once a direct connection is ready, and by onEvent for
     * auto-connects. getConnectedPeripheral drops it once it reports disconnected.
     */
    ColorInstrument mPeripheral;
    private CancelableTask connectionAttempt;
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        /**
         * An exposed instance of the local BluetoothLeService.
         */
        public BluetoothLeService getBluetoothLeService() {
            return mService;
        }

        /**
         * Get a reference to the calling service
         */
        public ConnectionManager getService() {
            return ConnectionManager.this;
        }
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mService = ((BluetoothLeService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };


    /**
     * Stays null until the binding started in onCreate completes, because bindService connects
     * asynchronously. Anything that calls through mService before then gets a null reference.
     */
    BluetoothLeService mService;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered so that onEvent receives ConnectionStateChangedEvent. onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The extra must be present, though its value is not checked here. Binding without it
        // throws instead of returning a binder.
        if(!intent.hasExtra(EXTRA_API_KEY)) {
            throw new RuntimeException(
                    "Service must be bound with the EXTRA_API_KEY in the calling intent"
            );
        }
        // Every bind overwrites the shared session key, so the key from the most recent binding is
        // the one in effect.
        ChromaMinerService.Session.API_KEY = intent.getStringExtra(EXTRA_API_KEY);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the BluetoothLeService binding made in onCreate.
        unbindService(mServiceConnection);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Get a ColorInstrument that has been initialized through the {@link #connect(BluetoothDevice, DeviceConnectionListener, OnErrorListener)}
     * callback, but not yet disconnected.
     */
    public @Nullable
    ColorInstrument getConnectedPeripheral() {
        // A peripheral that has since disconnected is cleared here, so callers get null instead of
        // a stale instance.
        if(mPeripheral != null && !mPeripheral.isConnected()) {
            mPeripheral = null;
        }
        return mPeripheral;
    }

    /**
     * Attempt a connection to a BluetoothDevice and initialize a ColorInstrument using that device
     *
     * The callbacks for onStateChange are dispatched through the ThreadMarshaller.
     */
    public void connect(
            final BluetoothDevice bluetoothDevice,
            final DeviceConnectionListener callback,
            final OnErrorListener errorListener
    ) {
        // if an active connection attempt is happening, cancel it.
        if(connectionAttempt != null) {
            // Cancelling an attempt that has not completed also disconnects its device.
            connectionAttempt.cancel();
        }

        // These wrappers clear connectionAttempt on both success and failure. While it is
        // non-null, onEvent ignores all connection state changes.
        connectionAttempt = new DirectConnectIMPL(
            new DeviceConnectionListener() {
                @Override
                public void onStateChange(int prevState, int state, Object data) {
                    callback.onStateChange(prevState, state, data);
                }

                @Override
                public void onDeviceReady(ColorInstrument initializedPeripheral) {
                    connectionAttempt = null;
                    callback.onDeviceReady(initializedPeripheral);
                }
            },
            error -> {
                // The device is disconnected before the attempt is cleared and the caller's error
                // listener runs.
                mService.disconnectDevice(bluetoothDevice);
                connectionAttempt = null;
                errorListener.onError(error);
            },
            this,
            bluetoothDevice
        ).start();
    }

    /**
     * Leaves no attempt in place, so onEvent resumes handling connection events for auto-connect.
     */
    public void multiConnectStop() {
        if(connectionAttempt != null) {
            connectionAttempt.cancel();
            connectionAttempt = null;
        }
    }

    /**
     * This method is used to find the bluetooth device that a user should connect to. The default
     * scan time is 4 seconds.
     *
     * @param listener used to get the bluetooth device that the user should connect to.
     * @param errorListener called if a failure occurs during the scan.
     *
     * @see #discoverBluetoothDevices(OnDiscoveryListener, OnErrorListener, long)
     * @see BluetoothDiscoveryException
     */
    public ScanCallback discoverBluetoothDevices(
            final OnDiscoveryListener listener,
            final OnErrorListener errorListener
    ) {
        // 4 seconds is 4000 ms.
        long timeoutMillis = TimeUnit.SECONDS.toMillis(4);
        return discoverBluetoothDevices(listener, errorListener, timeoutMillis);
    }

    /**
     * This method is used to find the bluetooth device that a user should connect to. The default
     * scan time is 4 seconds. You can add in the time you think you will need in milliseconds.
     *
     * @param listener used to get the bluetooth device that the user should connect to.
     * @param errorListener called if a failure occurs during the scan.
     * @param timeoutMillis millisecond timeout for discovering devices. Use Timeunit to convert between minutes, seconds, and milliseconds.
     *
     * @see #discoverBluetoothDevices(OnDiscoveryListener, OnErrorListener)
     * @see BluetoothDiscoveryException
     */
    public ScanCallback discoverBluetoothDevices(
            final OnDiscoveryListener listener, final OnErrorListener errorListener, long timeoutMillis
    ) {
        // Holds only results accepted by mService.newBluetoothDevice. The same device is added
        // once, however many results it produces.
        List<BluetoothDevice> devices = new ArrayList<>();
        // Uses the main looper, so the timeout and onDiscoveryComplete run on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());

        ScanCallback newScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                if (mService.newBluetoothDevice(result)) {
                    if (!devices.contains(result.getDevice())) {
                        devices.add(result.getDevice());
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);

                // Removes the pending timeout, so onDiscoveryComplete is not called after a failed
                // scan.
                handler.removeCallbacksAndMessages(null);
                errorListener.onError(new BluetoothDiscoveryException(errorCode));
            }
        };

        // Scanning begins immediately. The returned callback identifies this scan to the service.
        mService.startLeScan(null, newScanCallback);

        handler.postDelayed(() -> {
            Log.d("Variable-SDK", "scan finished");
            // On API 31 and above without BLUETOOTH_SCAN, the collected devices are discarded and
            // an empty list is reported. On older versions the permission result does not matter.
            if( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= 31){
                // Permission not granted to access Bluetooth scanning
                mService.stopLeScan(newScanCallback);
                listener.onDiscoveryComplete(Collections.emptyList());
            } else {
                mService.stopLeScan(newScanCallback);
                // Devices are sorted by the service before being handed to the listener.
                mService.sortBySignalStrength(devices);
                listener.onDiscoveryComplete(devices);
            }
        }, timeoutMillis);

        return newScanCallback;
    }

    @Subscribe
    public void onEvent(ConnectionStateChangedEvent event) {
        // While a direct connect is in progress, state events belong to that attempt.
        if(connectionAttempt != null) {
            Log.d("Variable-SDK", "got connection state change, but ignored.... connectionAttempt already present");
            return;
        }
        final BluetoothDevice device = event.getBluetoothDevice();
        // Only a connection with its services discovered triggers auto-connect. Every other state
        // is ignored here.
        if (event.getConnectionState() != ConnectionStateChangedEvent.STATE_CONNECTED_WITH_SERVICES) {
            return;
        }
        // A new instance is created when there is none or the serial differs. Otherwise the
        // existing one is reused and re-registered on EventBus if needed.
        if(mPeripheral == null || !Objects.equals(mPeripheral.getSerial(), event.getSerial())) {
            mPeripheral = AbstractColorInstrument.create(device, mService, event.getDeviceType());
        } else if (!EventBus.getDefault().isRegistered(mPeripheral)) {
            EventBus.getDefault().register(mPeripheral);
        }
        ((AbstractColorInstrument) mPeripheral).init(
            event.getSerial(),
            new DeviceConnectionListener() {
                @Override
                public void onStateChange(
                        int prevState, int newState, Object data
                ) {

                }

                @Override
                public void onDeviceReady(ColorInstrument initializedPeripheral) {

                }
            },
            error -> {
                // An auto-connect failure disconnects the device and clears the peripheral. It is
                // only logged, and no caller listener is notified.
                mService.disconnectDevice(event.getBluetoothDevice());
                mPeripheral = null;
                Log.w("Variable-SDK", "failed to auto connect: ", error);
            }
        );
    }

    public BluetoothLeService getBluetoothLEService(){
        return mService;
    }
}
