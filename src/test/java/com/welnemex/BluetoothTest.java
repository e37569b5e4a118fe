/*
 * Runs under Robolectric against InstrumentStandIn objects, which advertise, answer reads, record
 * writes, send notifications and drop links. Discovery tests go through the ConnectionManager from
 * Host.bindConnectionManager; reading tests bind BluetoothLeService, scan and connect through the
 * connect helper, then assert on events. The Events subscriber, registered in setUp and removed in
 * tearDown, records every BusEvent posted, and its last method runs pending main-looper work
 * before returning the newest event of a type, so each assertion sees the effects of the call
 * before it.
 */
package com.welnemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.facebook.react.bridge.WritableMap;
import com.welnemex.bluetooth.ChromaMinerService;
import com.welnemex.bluetooth.ConnectionManager;
import com.welnemex.error.BluetoothDiscoveryException;
import com.welnemex.error.VariableException;
import com.welnemex.standin.InstrumentStandIn;
import com.welnemex.therma.controllers.BlueGeckoController;
import com.welnemex.therma.controllers.BluetoothLeService;
import com.welnemex.therma.controllers.detectors.InternalDetectors;
import com.welnemex.therma.events.BluetoothErrorCodeEvent;
import com.welnemex.therma.events.BusEvent;
import com.welnemex.therma.events.ProbeFieldIceCalibrationEvent;
import com.welnemex.therma.events.bluetooth.BatteryChargingIndicatorReadEvent;
import com.welnemex.therma.events.bluetooth.BatteryVoltageReadEvent;
import com.welnemex.therma.events.bluetooth.BluetoothBusEvent;
import com.welnemex.therma.events.bluetooth.ConnectionStateChangedEvent;
import com.welnemex.therma.events.bluetooth.ScanEvent;
import com.welnemex.therma.events.bluetooth.SerialReadEvent;
import com.welnemex.therma.events.bluetooth.SpectralScanEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Discovery and device readings, on instrument stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    static final String SPECTRO = "00:11:22:33:44:55";
    static final String TRISTIMULUS = "66:77:88:99:AA:BB";

    public static class Events {
        /**
         * Kept in posting order, so searching from the end finds the newest.
         */
        final List<BusEvent> received = new ArrayList<>();

        @Subscribe
        public void on(BusEvent event) {
            received.add(event);
        }

        @SuppressWarnings("unchecked")
        <T> T last(Class<T> type) {
            // Pending main-looper tasks run first, so events from callbacks queued by the previous
            // call are delivered before the search; null when none of the type arrived.
            idle();
            for (int i = received.size() - 1; i >= 0; i--) {
                if (type.isInstance(received.get(i))) {
                    return (T) received.get(i);
                }
            }
            return null;
        }
    }

    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        Host.resetEventBus();
        // Both permissions are granted up front; discoveryReportsScanFailureAndMissingPermission
        // revokes the scan permission to test the denied path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    static void idle() {
        // Runs the tasks queued on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<BluetoothDevice> discover(ConnectionManager manager, List<VariableException> errors) {
        List<BluetoothDevice> found = new ArrayList<>();
        // The looper is then advanced by the same 1000 ms passed as the timeout, so timed work
        // scheduled within it runs before found is returned.
        manager.discoverBluetoothDevices(found::addAll, errors::add, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return found;
    }

    @Test
    public void bindingNeedsTheApiKeyAndStoresIt() {
        assertThrows(RuntimeException.class, () -> Host.bindConnectionManager(null));
        Host.bindConnectionManager("key-7");
        assertEquals("key-7", ChromaMinerService.Session.API_KEY);
    }

    @Test
    public void discoveryReportsKnownInstrumentsOnceStrongestFirst() {
        ConnectionManager manager = Host.bindConnectionManager("key");
        InstrumentStandIn tristimulus = new InstrumentStandIn(TRISTIMULUS, InstrumentStandIn.TRISTIMULUS, -70, false);
        InstrumentStandIn spectro = new InstrumentStandIn(SPECTRO, InstrumentStandIn.SPECTRO_PRINT, -40, true);
        tristimulus.advertise();
        spectro.advertise();
        // A second advertisement of the same address must not add a second entry, and whether -70
        // or -75 is kept, it still sorts after -40.
        new InstrumentStandIn(TRISTIMULUS, InstrumentStandIn.TRISTIMULUS, -75, false).advertise();
        // An unrecognised advertiser is left out even though its -10 would sort first.
        InstrumentStandIn.advertiseUnknown("CC:CC:CC:CC:CC:CC", -10);

        List<VariableException> errors = new ArrayList<>();
        List<BluetoothDevice> found = discover(manager, errors);
        assertEquals(List.of(spectro.getDevice(), tristimulus.getDevice()), found);
        assertTrue(errors.isEmpty());

        WritableMap spectroMap = JSONUtility.convert(manager, spectro.getDevice());
        assertEquals("spectro_print", spectroMap.getString("deviceModel"));
        assertEquals(-40, spectroMap.getInt("rssi"));
        assertEquals("74b995d7-5817-422d-aa37-fd298cc13197", spectroMap.getString("serviceUUID"));
        // The expected serial is the six address bytes of SPECTRO in reverse order.
        assertEquals("554433221100", spectroMap.getString("serial"));
        assertEquals("color_muse_2", JSONUtility.convert(manager, tristimulus.getDevice()).getString("deviceModel"));
    }

    @Test
    public void discoveryReportsScanFailureAndMissingPermission() {
        ConnectionManager manager = Host.bindConnectionManager("key");
        List<BluetoothDevice> found = new ArrayList<>();
        List<VariableException> errors = new ArrayList<>();
        manager.discoverBluetoothDevices(found::addAll, errors::add, 1000);
        // The failure code given to failScans must come back as the scan error of the first
        // reported exception.
        InstrumentStandIn.failScans(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, ((BluetoothDiscoveryException) errors.get(0)).getScanError());

        new InstrumentStandIn(SPECTRO, InstrumentStandIn.SPECTRO_PRINT, -40, true).advertise();
        // With the scan permission denied, discovery ends with neither devices nor errors.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        errors.clear();
        assertTrue(discover(manager, errors).isEmpty());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void detectorsClassifyScanRecords() {
        // Each detector is checked on its own: the ColorMuse record gives type 0 from ColorMuse
        // and null from Therma2 and General, while General accepts the first six-byte record,
        // rejects one that differs only in its last byte, and rejects a record one byte shorter.
        byte[] colorMuse = {17, 0x07, (byte) 0xd0, (byte) 0xb7, (byte) 0xbf, 0x09, (byte) 0xe7, 0x2c, (byte) 0x80,
                (byte) 0xb0, 0x0a, 0x42, 0x40, (byte) 0xfc, (byte) 0xab, 0x67, (byte) 0xdb, 0x26};
        assertEquals(Integer.valueOf(0), new InternalDetectors.ColorMuse().getDeviceType(ScanRecord.parseFromBytes(colorMuse)));
        assertNull(new InternalDetectors.Therma2().getDeviceType(ScanRecord.parseFromBytes(colorMuse)));
        InternalDetectors.General general = new InternalDetectors.General();
        assertEquals(Integer.valueOf(2), general.getDeviceType(ScanRecord.parseFromBytes(
                new byte[]{5, (byte) 0xFF, (byte) 0xFF, 0x02, 0x01, 0x05})));
        assertNull(general.getDeviceType(ScanRecord.parseFromBytes(new byte[]{5, (byte) 0xFF, (byte) 0xFF, 0x02, 0x01, 0x09})));
        assertNull(general.getDeviceType(ScanRecord.parseFromBytes(colorMuse)));
        assertNull(general.getDeviceType(ScanRecord.parseFromBytes(new byte[]{4, (byte) 0xFF, (byte) 0xFF, 0x02, 0x01})));
    }

    /**
     * A connected instrument, reached through BluetoothLeService.
     */
    private BluetoothLeService connect(InstrumentStandIn instrument) {
        BluetoothLeService service = Host.bindBluetoothLeService();
        instrument.advertise();
        service.startLeScan(null, new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Each result goes through newBluetoothDevice so the service has a controller
                // before connectDevice, which calls it without a null check.
                service.newBluetoothDevice(result);
            }
        });
        service.connectDevice(instrument.getDevice());
        // The check goes through last, which first runs pending looper work, so the helper fails
        // unless the newest connection state is 6 by then.
        assertEquals(6, events.last(ConnectionStateChangedEvent.class).getConnectionState());
        return service;
    }

    @Test
    public void readingsArriveAsTheirEvents() {
        InstrumentStandIn instrument = new InstrumentStandIn(SPECTRO, InstrumentStandIn.SPECTRO_PRINT, -40, true);
        BluetoothLeService service = connect(instrument);
        BluetoothDevice device = instrument.getDevice();

        service.readCharacteristic(device, BlueGeckoController.SERIAL_UUID);
        assertEquals(BluetoothBusEvent.toSerial(device), events.last(SerialReadEvent.class).getSerial());

        // The bytes 0xFC, 0x08 are 2300 read little-endian, the value used in the expected voltage
        // below.
        instrument.set(BlueGeckoController.BATTERY_VOLTAGE_UUID, new byte[]{(byte) 0xFC, 0x08});
        // Scaling is read before voltage because onValue only stores the factor, and the voltage
        // event takes whatever factor is stored when it is decoded.
        service.readCharacteristic(device, BlueGeckoController.BATTERY_SCALING_UUID);
        service.readCharacteristic(device, BlueGeckoController.BATTERY_VOLTAGE_UUID);
        BatteryVoltageReadEvent battery = events.last(BatteryVoltageReadEvent.class);
        assertEquals(2.1, battery.getScalingFactor(), 1e-6);
        // Worked: 2300 × 3300 / 4096 ≈ 1853.03, × 2.1 ≈ 3891.36, / 1000 ≈ 3.891 volts.
        assertEquals(2300 * 3300.0 / 4096.0 * 2.1 / 1000.0, battery.getVoltage(), 1e-6);
        assertEquals(27, battery.getPercent(), 0);

        instrument.setTristimulusSample(100, 200, 300);
        service.readCharacteristic(device, BlueGeckoController.SCAN_UUID);
        ScanEvent scan = events.last(ScanEvent.class);
        assertEquals(300, scan.getZ());

        float[] sense = new float[32];
        for (int i = 0; i < sense.length; i++) {
            sense[i] = i / 40f;
        }
        instrument.setSpectralSample(sense, new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f});
        // Writing the scan request must lead to a spectral value of at least 74 bytes, since
        // onValue sets the additional ambient value asserted below only from bytes 72 and 73 of
        // such a value.
        service.writeCharacteristic(device, BlueGeckoController.SCAN_REQUEST_UUID, new byte[]{2});
        SpectralScanEvent spectral = events.last(SpectralScanEvent.class);
        assertArrayEquals(sense, spectral.getSenseValues(), 1e-4f);
        assertArrayEquals(new float[]{0.1f, 0.2f, 0.3f, 0.4f}, spectral.getAmbientSenseValues(), 1e-4f);
        assertEquals(0.5f, spectral.getAdditionalAmbientSenseValue(), 1e-4f);
        assertArrayEquals(new byte[]{2}, instrument.written(BlueGeckoController.SCAN_REQUEST_UUID));

        // The controller holds this UV value and pairs it with the next spectral notification; the
        // assertion expects 1 for the bytes 0xFF, 0xFF and 0 for the bytes 0, 0.
        instrument.notify(BlueGeckoController.UV_SENSE_UUID, new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0});
        instrument.notify(BlueGeckoController.SPECTRAL_SENSE_UUID, new byte[64]);
        SpectralScanEvent uv = events.last(SpectralScanEvent.class);
        assertArrayEquals(new float[]{1f, 0f}, uv.getUvSenseValues(), 1e-6f);
        // A 64-byte spectral value paired with UV carries no ambient values.
        assertNull(uv.getAmbientSenseValues());

        instrument.notify(BlueGeckoController.CHARGING_UUID, new byte[]{0, 1});
        BatteryChargingIndicatorReadEvent charging = events.last(BatteryChargingIndicatorReadEvent.class);
        assertTrue(charging.isCharging());
        assertFalse(charging.isChargingComplete());

        instrument.notify(BlueGeckoController.ICE_CALIBRATION_UUID, new byte[]{(byte) 0xFE});
        assertTrue(events.last(ProbeFieldIceCalibrationEvent.class).isIceCalibrationOutsizeOfTolerance());

        instrument.notify(BlueGeckoController.ERROR_CODE_UUID, new byte[]{1});
        assertTrue(events.last(BluetoothErrorCodeEvent.class).isScanError());

        // Dropping the link must post state 0, BluetoothProfile.STATE_DISCONNECTED, from
        // onConnectionStateChange.
        instrument.dropLink();
        assertEquals(0, events.last(ConnectionStateChangedEvent.class).getConnectionState());
    }

    @Test
    public void batteryWithoutFirmwareFactorUsesTheProductFactor() {
        InstrumentStandIn instrument = new InstrumentStandIn(SPECTRO, InstrumentStandIn.SPECTRO_PRINT, -40, false);
        BluetoothLeService service = connect(instrument);
        // This instrument has no scaling characteristic, so batteryScalingFactor stays null and
        // the voltage event is built with null.
        assertFalse(service.hasCharacteristic(instrument.getDevice(), BlueGeckoController.BATTERY_SCALING_UUID));
        instrument.set(BlueGeckoController.BATTERY_VOLTAGE_UUID, new byte[]{(byte) 0xFC, 0x08});
        service.readCharacteristic(instrument.getDevice(), BlueGeckoController.BATTERY_VOLTAGE_UUID);
        BatteryVoltageReadEvent battery = events.last(BatteryVoltageReadEvent.class);
        // With no factor read from the device, the event must report 2.06 instead.
        assertEquals(2.06, battery.getScalingFactor(), 1e-9);
        assertEquals(0, battery.getPercent(), 0);
        assertSame(instrument.getDevice(), battery.getBluetoothDevice());
    }
}
