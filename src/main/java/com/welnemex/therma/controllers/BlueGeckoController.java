/*
 * Drives one Bluetooth LE device through a fixed setup chain and a one-at-a-time operation queue.
 * connect opens the link; onConnectionStateChange asks for a larger MTU, onMtuChanged rejects
 * links below MINIMUM_MTU and starts service discovery, and onServicesDiscovered queues
 * notification enables and reports the device ready. Reads, writes, RSSI reads and descriptor
 * writes all pass through enqueue, and each matching GATT callback calls next to start the
 * following one, sharing the operations queue and the busy flag. Read results and notifications
 * both end in onValue, which turns each value into a bus event, holding a UV value until the next
 * spectral value arrives.
 */
package com.welnemex.therma.controllers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.welnemex.therma.AdvertisingPacket;
import com.welnemex.therma.events.BluetoothErrorCodeEvent;
import com.welnemex.therma.events.BusEvent;
import com.welnemex.therma.events.ConnectionConfirmEvent;
import com.welnemex.therma.events.ProbeFieldIceCalibrationEvent;
import com.welnemex.therma.events.bluetooth.BatteryChargingIndicatorReadEvent;
import com.welnemex.therma.events.bluetooth.BatteryVoltageReadEvent;
import com.welnemex.therma.events.bluetooth.ConnectionStateChangedEvent;
import com.welnemex.therma.events.bluetooth.InternalConnectionStateChangedEvent;
import com.welnemex.therma.events.bluetooth.ScanEvent;
import com.welnemex.therma.events.bluetooth.SerialReadEvent;
import com.welnemex.therma.events.bluetooth.SpectralScanEvent;
import com.welnemex.therma.util.ByteUtilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * One device's GATT client: runs one operation at a time and turns connection changes and
 * characteristic values into bus events.
 */
public class BlueGeckoController extends BluetoothGattCallback {
    /**
     * onCharacteristicWrite and onValue compare these with UUID.toString(), which is lowercase, so
     * the strings must stay lowercase to match.
     */
    public static final String CONFIRM_UUID = "3a796671-b41b-4b54-a929-00f880c8833b";
    public static final String SCAN_UUID = "1a0ad4bf-7bdc-49a3-81d0-ca96ab705ed2";
    public static final String SCAN_REQUEST_UUID = "80db9d9a-6db9-43fa-ac23-c38062ef3c9e";
    public static final String CALIBRATION_SENSE_UUID = "5357adb6-c11c-4c19-8bc0-a7c146003e5a";
    public static final String BATTERY_SCALING_UUID = "ba77c0ef-38d8-4a32-a66c-81009ced859d";
    public static final String SERIAL_UUID = "591eddc9-0ebe-4512-af25-b83ce44d24de";
    public static final String BATTERY_VOLTAGE_UUID = "4aecb80d-0f0a-45d4-a2da-4796f114b8d3";
    public static final String CHARGING_UUID = "c5e4a7d0-5a3e-4f8e-9d55-0b8f3a6c2e11";
    public static final String SPECTRAL_SENSE_UUID = "6f1b2c9e-8d47-4a0b-b3e2-7c5d9e1f4a22";
    public static final String UV_SENSE_UUID = "2a9d6e4c-1b73-4f5a-8c0e-d4b6f7a8c933";
    public static final String ICE_CALIBRATION_UUID = "9e3f5b1a-7c2d-4e6f-a0b8-1d2c3e4f5a44";
    public static final String ERROR_CODE_UUID = "d1c2b3a4-9f8e-4d7c-b6a5-4e3f2a1b0c55";
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device send changes, which arrive in
     * onCharacteristicChanged.
     */
    static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Asked for once the link is up; the device may grant less, and onMtuChanged goes on only when
     * the granted value is at least MINIMUM_MTU.
     */
    static final int REQUESTED_MTU = 247;
    /**
     * A spectral scan is 74 bytes, plus three of ATT header.
     */
    static final int MINIMUM_MTU = 77;

    private final BluetoothDevice device;
    private final int deviceType;
    private final AdvertisingPacket advertisingPacket;
    private final Queue<Runnable> operations = new ArrayDeque<>();
    /**
     * True from the moment an operation starts until next finds the queue empty; enqueue starts
     * work itself only while this is false.
     */
    private boolean busy;
    /**
     * Null before connect and after disconnect; find then returns null, so queued reads and writes
     * fail to start and are skipped.
     */
    private BluetoothGatt gatt;
    private int rssi;
    /**
     * Null until the scaling characteristic has been read; voltage events decoded before that
     * carry null.
     */
    private Float batteryScalingFactor;
    /**
     * The last UV value, kept until the next spectral value pairs with it.
     */
    private byte[] uvSense;

    BlueGeckoController(BluetoothDevice device, int deviceType, AdvertisingPacket advertisingPacket, int rssi) {
        this.device = device;
        this.deviceType = deviceType;
        this.advertisingPacket = advertisingPacket;
        this.rssi = rssi;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getRssiStrength() {
        return rssi;
    }

    void setRssiStrength(int rssi) {
        this.rssi = rssi;
    }

    /**
     * autoConnect is false and the transport is LE; this object receives every callback, and the
     * rest of setup runs from those callbacks.
     */
    void connect(Context context) {
        gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Clearing the queue and busy here means a later connect does not wait on an operation left
     * over from this link.
     */
    void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        operations.clear();
        busy = false;
    }

    /**
     * Searches every discovered service and returns the first characteristic with the UUID; before
     * discovery the service list is empty, so the result is null.
     */
    BluetoothGattCharacteristic find(String uuid) {
        if (gatt == null) {
            return null;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    void write(String uuid, byte[] value) {
        // This overload returns a status code, so success is GATT_SUCCESS rather than true;
        // WRITE_TYPE_DEFAULT asks for a response, which arrives in onCharacteristicWrite and
        // advances the queue.
        enqueue(() -> {
            BluetoothGattCharacteristic characteristic = find(uuid);
            return characteristic != null && gatt.writeCharacteristic(characteristic, value,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS;
        });
    }

    void read(String uuid) {
        enqueue(() -> {
            BluetoothGattCharacteristic characteristic = find(uuid);
            return characteristic != null && gatt.readCharacteristic(characteristic);
        });
    }

    void readRssi() {
        // The result lands in onReadRemoteRssi, which stores it and advances the queue.
        enqueue(() -> gatt != null && gatt.readRemoteRssi());
    }

    private interface Operation {
        /**
         * Starts the operation; false when it could not start.
         */
        boolean start();
    }

    private synchronized void enqueue(Operation operation) {
        // An operation that does not start gets no callback, so the wrapper calls next itself;
        // without this the queue would stall with busy set.
        operations.add(() -> {
            if (!operation.start()) {
                next();
            }
        });
        // Only an idle controller starts work here; otherwise the callback of the operation in
        // flight calls next. Example: reading A and then B while idle starts A now and B from
        // onCharacteristicRead.
        if (!busy) {
            next();
        }
    }

    private synchronized void next() {
        // busy follows whether anything was taken, so it turns false only when the queue is empty;
        // a failing operation calls next from inside run, which the reentrant lock allows.
        Runnable operation = operations.poll();
        busy = operation != null;
        if (operation != null) {
            operation.run();
        }
    }

    private void post(BusEvent event) {
        EventBus.getDefault().post(event);
    }

    private void postState(int state, int status) {
        post(new InternalConnectionStateChangedEvent(device, state, status, this));
        post(new ConnectionStateChangedEvent(device, state, status, this));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Any failing status closes the link and reports STATE_FAILED_INITIALIZATION with the raw
        // status, whatever newState says.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.w("Variable-SDK", "connection failed with status " + status);
            disconnect();
            postState(ConnectionStateChangedEvent.STATE_FAILED_INITIALIZATION, status);
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            // The MTU is raised before discovery so that long values, such as a 74-byte spectral
            // scan, fit in one packet.
            gatt.requestMtu(REQUESTED_MTU);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The queue is reset so that later operations start at once; the gatt object is kept
            // here, unlike in disconnect.
            operations.clear();
            busy = false;
            postState(BluetoothProfile.STATE_DISCONNECTED, status);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Only the granted size decides, not status. Example: 247 goes on to discovery; the
        // default of 23 is below 77, so the link is closed and reported with
        // STATUS_FAILED_MINIMUM_MTU_SIZE.
        if (mtu < MINIMUM_MTU) {
            disconnect();
            postState(ConnectionStateChangedEvent.STATE_FAILED_INITIALIZATION,
                    ConnectionStateChangedEvent.STATUS_FAILED_MINIMUM_MTU_SIZE);
        } else {
            gatt.discoverServices();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        for (String uuid : new String[]{SPECTRAL_SENSE_UUID, UV_SENSE_UUID, CHARGING_UUID, ICE_CALIBRATION_UUID,
                ERROR_CODE_UUID}) {
            BluetoothGattCharacteristic characteristic = find(uuid);
            if (characteristic != null && gatt.setCharacteristicNotification(characteristic, true)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                if (descriptor != null) {
                    // Descriptor writes are queued like other operations; onDescriptorWrite
                    // advances to the next one whatever its status.
                    enqueue(() -> gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                            == BluetoothGatt.GATT_SUCCESS);
                }
            }
        }
        // Posted at once, while the descriptor writes may still be queued; reads asked for after
        // this event queue behind them.
        postState(ConnectionStateChangedEvent.STATE_CONNECTED_WITH_SERVICES, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        next();
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        this.rssi = rssi;
        next();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only a successful write to the confirm characteristic posts the confirmation, but every
        // write result advances the queue.
        if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getUuid().toString().equals(CONFIRM_UUID)) {
            post(new ConnectionConfirmEvent(device, deviceType));
        }
        next();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed read posts nothing but still advances the queue.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onValue(characteristic.getUuid().toString(), characteristic.getValue());
        }
        next();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications are not queued operations, so this does not call next.
        onValue(characteristic.getUuid().toString(), characteristic.getValue());
    }

    /**
     * Decodes a characteristic value into its event.
     */
    void onValue(String uuid, byte[] value) {
        // Unknown UUIDs, including the confirm and scan-request ones, fall through with no event.
        switch (uuid) {
            case SCAN_UUID:
                post(new ScanEvent(value, device));
                break;
            case SPECTRAL_SENSE_UUID:
                // A UV value received earlier is paired with this spectral value and then dropped,
                // so the next spectral value without a fresh UV value takes the else branch.
                if (uvSense != null) {
                    post(new SpectralScanEvent(uvSense, value, device));
                    uvSense = null;
                } else {
                    // A fifth ambient value may follow the four the event reads.
                    Float additional = value.length >= 74 ? ByteUtilities.byteArrayToIntLE(value, 72) / 65535f : null;
                    post(new SpectralScanEvent(device, value, additional));
                }
                break;
            case UV_SENSE_UUID:
                uvSense = value;
                break;
            case BATTERY_SCALING_UUID:
                // Four little-endian bytes read as a float; shorter values throw
                // BufferUnderflowException. Nothing is posted, so this must be read before the
                // voltage for the factor to reach that event.
                batteryScalingFactor = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                break;
            case BATTERY_VOLTAGE_UUID:
                // Versions come from the advertising packet captured at discovery, 0 when there
                // was none.
                post(new BatteryVoltageReadEvent(value, device, batteryScalingFactor, deviceType,
                        advertisingPacket == null ? 0 : advertisingPacket.getHardwareVersion(),
                        advertisingPacket == null ? 0 : advertisingPacket.getFirmwareVersion()));
                break;
            case CHARGING_UUID:
                post(new BatteryChargingIndicatorReadEvent(value, device));
                break;
            case SERIAL_UUID:
                post(new SerialReadEvent(value, device));
                break;
            case ICE_CALIBRATION_UUID:
                post(new ProbeFieldIceCalibrationEvent(device, value));
                break;
            case ERROR_CODE_UUID:
                post(new BluetoothErrorCodeEvent(device, value));
                break;
        }
    }
}
