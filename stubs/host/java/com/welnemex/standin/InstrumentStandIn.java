/*
 * Stand-in for a colour instrument, a Bluetooth LE device: it drives Robolectric's Bluetooth
 * shadows. It advertises a scan record of its type, accepts the GATT connection, and answers reads
 * and writes like an instrument with the sample values a test gives it.
 */
package com.welnemex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welnemex.therma.controllers.BlueGeckoController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadow.api.Shadow;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstrumentStandIn {
    /**
     * Advertised type bytes: a tristimulus Color Muse 2 and a Spectro Print.
     */
    public static final byte TRISTIMULUS = 0x07;
    public static final byte SPECTRO_PRINT = 0x08;

    private static final String[] READABLE = {BlueGeckoController.SCAN_UUID, BlueGeckoController.SERIAL_UUID,
            BlueGeckoController.BATTERY_VOLTAGE_UUID, BlueGeckoController.BATTERY_SCALING_UUID};
    private static final String[] WRITABLE = {BlueGeckoController.CONFIRM_UUID, BlueGeckoController.SCAN_REQUEST_UUID,
            BlueGeckoController.CALIBRATION_SENSE_UUID};
    private static final String[] NOTIFYING = {BlueGeckoController.SPECTRAL_SENSE_UUID, BlueGeckoController.UV_SENSE_UUID,
            BlueGeckoController.CHARGING_UUID, BlueGeckoController.ICE_CALIBRATION_UUID,
            BlueGeckoController.ERROR_CODE_UUID};

    private final BluetoothDevice device;
    private final byte type;
    private final int rssi;
    private final BluetoothGattService service =
            new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Map<String, byte[]> written = new HashMap<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean failConnection;
    private byte[] spectralSense;

    /**
     * An instrument at this address (its serial is the address's octets reversed).
     */
    public InstrumentStandIn(String address, byte type, int rssi, boolean withScalingFactor) {
        this.device = adapter().getRemoteDevice(address);
        this.type = type;
        this.rssi = rssi;
        for (String uuid : READABLE) {
            if (withScalingFactor || !uuid.equals(BlueGeckoController.BATTERY_SCALING_UUID)) {
                service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuid),
                        BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
            }
        }
        for (String uuid : WRITABLE) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (String uuid : NOTIFYING) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        String[] octets = address.split(":");
        byte[] serial = new byte[octets.length];
        for (int i = 0; i < octets.length; i++) {
            serial[i] = (byte) Integer.parseInt(octets[octets.length - 1 - i], 16);
        }
        set(BlueGeckoController.SERIAL_UUID, serial);
        set(BlueGeckoController.BATTERY_VOLTAGE_UUID, le(type == TRISTIMULUS ? 1450 : 2350));
        set(BlueGeckoController.BATTERY_SCALING_UUID,
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(2.1f).array());
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter();
    }

    private static byte[] le(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Makes the instrument visible to the next scan.
     */
    public void advertise() {
        advertise(device, new byte[]{2, 0x01, 0x06, 7, (byte) 0xFF, (byte) 0xFF, 0x02, 0x01, type, 1, 40}, rssi);
    }

    /**
     * A device whose scan record no detector knows.
     */
    public static void advertiseUnknown(String address, int rssi) {
        advertise(adapter().getRemoteDevice(address), new byte[]{2, 0x01, 0x06, 5, (byte) 0xFF, 0x34, 0x12, 0x01, 0x08}, rssi);
    }

    private static void advertise(BluetoothDevice device, byte[] record, int rssi) {
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0));
    }

    /**
     * Fails every scan under way with this error code.
     */
    public static void failScans(int errorCode) {
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanFailed(errorCode);
        }
    }

    public void failConnections() {
        failConnection = true;
    }

    /**
     * The value a read of this characteristic gives.
     */
    public void set(String uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
        if (characteristic != null) {
            characteristic.setValue(value);
        }
    }

    /**
     * The tristimulus sample: what a scan read gives.
     */
    public void setTristimulusSample(int x, int y, int z) {
        set(BlueGeckoController.SCAN_UUID, ByteBuffer.allocate(6).putChar((char) x).putChar((char) y).putChar((char) z).array());
    }

    /**
     * The spectral sample: 32 sense values, then ambient values (4, or 5 with the gloss value),
     * each 0..1; a scan request notifies them. Null: scan requests go unanswered.
     */
    public void setSpectralSample(float[] sense, float[] ambient) {
        if (sense == null) {
            spectralSense = null;
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocate(2 * (sense.length + ambient.length)).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : sense) {
            buffer.putChar((char) Math.round(value * 65535));
        }
        for (float value : ambient) {
            buffer.putChar((char) Math.round(value * 65535));
        }
        spectralSense = buffer.array();
    }

    /**
     * What the SDK last wrote to this characteristic, or null.
     */
    public byte[] written(String uuid) {
        return written.get(uuid);
    }

    /**
     * Sends a notification of this characteristic.
     */
    public void notify(String uuid, byte[] value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic);
        });
    }

    /**
     * The link drops as if the instrument went out of range.
     */
    public void dropLink() {
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(device.getAddress());
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Device());
        shadow.addDiscoverableService(service);
        for (String uuid : NOTIFYING) {
            shadow.allowCharacteristicNotification(service.getCharacteristic(UUID.fromString(uuid)));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shadow.isClosed()) {
                return;
            }
            if (failConnection) {
                app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            } else {
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    /**
     * Sees every operation of the SDK before handing its answer on.
     */
    private class Device extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            // Reports the fixed rssi given to the constructor and ignores the value passed in,
            // unlike a real Bluetooth LE link, where Android reports the signal strength measured
            // at the time of the read.
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            written.put(uuid, characteristic.getValue());
            app.onCharacteristicWrite(g, characteristic, status);
            if (uuid.equals(BlueGeckoController.SCAN_REQUEST_UUID) && spectralSense != null) {
                InstrumentStandIn.this.notify(BlueGeckoController.SPECTRAL_SENSE_UUID, spectralSense);
            }
        }
    }
}
