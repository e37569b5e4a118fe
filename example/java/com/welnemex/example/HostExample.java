/*
 * Runs the SDK end to end under Robolectric and prints each answer. It grants Bluetooth
 * permissions, starts CloudStandIn and two InstrumentStandIn objects, initializes Variable with a
 * Configuration built from CloudStandIn's constants, and discovers devices through a
 * ConnectionManager. Each found device is then connected, calibrated and scanned in that order.
 * Every step waits in Host.await on a reference that its callback fills. Last, FilterManager is
 * driven with JavaScript-shaped maps: it fetches filter sets offline and online, then adds and
 * removes one filter.
 */
package com.welnemex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welnemex.Configuration;
import com.welnemex.FilterManager;
import com.welnemex.Host;
import com.welnemex.JSONUtility;
import com.welnemex.Variable;
import com.welnemex.bluetooth.AbstractColorInstrument;
import com.welnemex.bluetooth.ColorInstrument;
import com.welnemex.bluetooth.ConnectionManager;
import com.welnemex.bluetooth.DeviceConnectionListener;
import com.welnemex.standin.CloudStandIn;
import com.welnemex.standin.InstrumentStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The host's part, end to end: Android (Robolectric here) and the app's JavaScript side calling
 * the SDK, with the server and two instruments stood in for.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Builds the ReadableMap the JavaScript bridge would pass: Gson parses the text to a
     * JsonObject and JSONUtility converts it. Malformed text makes Gson throw here.
     */
    private static ReadableMap js(String json) {
        return JSONUtility.convertJsonToMap(new Gson().fromJson(json, JsonObject.class));
    }

    @Test
    public void run() throws Exception {
        // The permissions are granted on the Robolectric application before any scan or
        // connection.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        CloudStandIn cloud = Host.startCloud();
        InstrumentStandIn tristimulus = new InstrumentStandIn("66:77:88:99:AA:BB", InstrumentStandIn.TRISTIMULUS, -55, false);
        InstrumentStandIn spectro = new InstrumentStandIn("00:11:22:33:44:55", InstrumentStandIn.SPECTRO_PRINT, -40, true);
        tristimulus.advertise();
        spectro.advertise();

        Configuration configuration = new Configuration.Builder(RuntimeEnvironment.getApplication())
                .setSessionToken(CloudStandIn.SESSION_TOKEN).setSubscriptionID(CloudStandIn.SUBSCRIPTION_ID)
                .setDeviceApiKey(CloudStandIn.API_KEY).setPlatformKey("android")
                .setPackageID(CloudStandIn.PACKAGE_ID).create();
        // Must come before bindConnectionManager and any realm use, because RealmManager reads the
        // app's files directory from the configuration that initialize stores.
        Variable.instance().initialize(configuration);
        ConnectionManager manager = Host.bindConnectionManager(CloudStandIn.API_KEY);

        List<BluetoothDevice> found = new ArrayList<>();
        // Discovery reports its devices through found::addAll, and an error only prints its code,
        // so a failed discovery leaves the list empty and skips the device loop.
        manager.discoverBluetoothDevices(found::addAll, e -> System.out.println("discovery failed: " + e.getCode()));
        // Robolectric's main looper does not run posted work on its own; idling it for four
        // seconds lets the discovery callbacks run before found is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (BluetoothDevice device : found) {
            System.out.println("found " + JSONUtility.convert(manager, device));
        }

        // A white tile, then a sample: the tristimulus one in counts, the spectral one in sense values.
        float[] white = new float[32];
        float[] sample = new float[32];
        // Worked numbers: at i = 0 white is 0.65 and sample is 0.65 × 0.3 = 0.195; at i = 31 white
        // is 0.898 and sample is 0.898 × 0.765 ≈ 0.687.
        for (int i = 0; i < white.length; i++) {
            white[i] = 0.65f + 0.008f * i;
            sample[i] = white[i] * (0.3f + 0.015f * i);
        }
        for (BluetoothDevice device : found) {
            tristimulus.setTristimulusSample(30200, 32210, 28190);
            spectro.setSpectralSample(white, new float[]{0.3f, 0.31f, 0.32f, 0.33f});
            AbstractColorInstrument instrument = connect(manager, device);
            // The reference is filled only by onCalibrated. A calibration error only prints, so
            // the await below depends on the condition eventually becoming true.
            AtomicReference<ColorInstrument> calibrated = new AtomicReference<>();
            instrument.calibrate(calibrated::set, e -> System.out.println("calibration failed: " + e.getCode()));
            Host.await(() -> calibrated.get() != null, () -> null);
            tristimulus.setTristimulusSample(7846, 7570, 10791);
            spectro.setSpectralSample(sample, new float[]{0.3f, 0.31f, 0.32f, 0.33f});
            Host.Capture capture = new Host.Capture();
            instrument.requestColorScan(capture, e -> System.out.println("scan failed: " + e.getCode()));
            Host.await(() -> capture.scan != null, () -> null);
            System.out.println("scan of " + instrument.getSerial() + ": " + JSONUtility.convert(capture.scan.toMap()));
        }

        // The same subscription and package ID fragment is spliced into every request map below.
        String ids = "\"subscription_id\":\"3\",\"package_id\":\"44\"";
        WritableMap offline = JSONUtility.convert(Host.await(FilterManager.instance()
                .fetchFilterSet(false, js("{\"online_mode\":\"offline\"," + ids + "}"))));
        System.out.println("offline filters: " + offline);
        WritableMap online = JSONUtility.convert(Host.await(FilterManager.instance()
                .fetchFilterSet(false, js("{\"online_mode\":\"online\"," + ids + "}"))));
        System.out.println("online filters: " + online);

        // JS keeps the first available filters as all filters and sends the state back.
        WritableMap state = (WritableMap) js("{\"isInspirationsFilterSet\":false,\"online_mode\":\"online\"," + ids + "}");
        state.putArray("selectedFilters", online.getArray("selectedFilters"));
        state.putArray("availableFilters", online.getArray("availableFilters"));
        state.putArray("allFilters", online.getArray("availableFilters"));
        ReadableMap blue = js("{\"k\":\"color_family\",\"v\":\"blue\",\"kt\":\"Colour family\",\"vt\":\"Blue\"}");
        WritableMap added = JSONUtility.convert(Host.await(FilterManager.instance().performFilterOperation(blue, state, true)));
        System.out.println("after adding Blue: " + added);
        // The state is rebuilt from the add's answer, so the removal works on the selection that
        // includes Blue.
        state.putArray("selectedFilters", added.getArray("selectedFilters"));
        state.putArray("availableFilters", added.getArray("availableFilters"));
        // The same attribute map is passed with false, which the printed labels treat as removing
        // it.
        WritableMap removed = JSONUtility.convert(Host.await(FilterManager.instance().performFilterOperation(blue, state, false)));
        System.out.println("after removing Blue: " + removed);
        cloud.stop();
    }

    /**
     * Connects and waits for onDeviceReady. The cast is needed because calibrate is declared on
     * AbstractColorInstrument, not on ColorInstrument.
     */
    private static AbstractColorInstrument connect(ConnectionManager manager, BluetoothDevice device) throws Exception {
        AtomicReference<ColorInstrument> ready = new AtomicReference<>();
        manager.connect(device, new DeviceConnectionListener() {
            @Override
            public void onStateChange(int prevState, int state, Object data) {
                // Logs each transition of this device with both states as the integers the manager
                // passes.
                System.out.println(device.getAddress() + " state " + prevState + " -> " + state);
            }

            @Override
            public void onDeviceReady(ColorInstrument instrument) {
                ready.set(instrument);
            }
        }, e -> System.out.println("connection failed: " + e.getCode()));
        Host.await(() -> ready.get() != null, () -> null);
        return (AbstractColorInstrument) ready.get();
    }
}
