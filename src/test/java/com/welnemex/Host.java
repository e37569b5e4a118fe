package com.welnemex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.welnemex.bluetooth.ChromaMinerService;
import com.welnemex.bluetooth.ColorInstrument;
import com.welnemex.bluetooth.ConnectionManager;
import com.welnemex.bluetooth.OnColorCaptureListener;
import com.welnemex.color.ColorScan;
import com.welnemex.therma.controllers.BluetoothLeService;
import com.welnemex.standin.CloudStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java8.util.concurrent.CompletableFuture;

/**
 * What the tests share: the server stand-in, a started SDK, and waiting while the main looper runs.
 */
public final class Host {

    private Host() {
    }

    /**
     * Keeps the last scan an instrument reports.
     */
    public static class Capture implements OnColorCaptureListener {
        public volatile ColorScan scan;

        @Override
        public void onColorCapture(ColorInstrument instrument, ColorScan colorScan) {
            scan = colorScan;
        }

        @Override
        public void onSpectrumCapture(ColorInstrument instrument, ColorScan colorScan) {
            scan = colorScan;
        }
    }

    public static CloudStandIn startCloud() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        ChromaMinerService.Session.BASE_URL = cloud.baseUrl();
        ChromaMinerService.Session.API_KEY = CloudStandIn.API_KEY;
        return cloud;
    }

    public static Configuration.Builder builder() {
        return new Configuration.Builder(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the SDK as an app with its keys does.
     */
    public static Configuration startSdk() throws Exception {
        Configuration configuration = builder().setSessionToken(CloudStandIn.SESSION_TOKEN)
                .setSubscriptionID(CloudStandIn.SUBSCRIPTION_ID).setDeviceApiKey(CloudStandIn.API_KEY)
                .setPlatformKey("android").setPackageID(CloudStandIn.PACKAGE_ID).create();
        Variable.instance().initialize(configuration);
        return configuration;
    }

    /**
     * A new default EventBus, so that no subscriber of an earlier test hears this test's events.
     */
    public static void resetEventBus() throws Exception {
        java.lang.reflect.Field field = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * BluetoothLeService started and bound as the system binds it.
     */
    public static BluetoothLeService bindBluetoothLeService() {
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class), service.onBind(null));
        return service;
    }

    /**
     * Starts ConnectionManager and binds it as Android does, with BluetoothLeService bound as the
     * system binds it; a null key leaves EXTRA_API_KEY out.
     */
    public static ConnectionManager bindConnectionManager(String apiKey) {
        bindBluetoothLeService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionManager.class);
        if (apiKey != null) {
            intent.putExtra(ConnectionManager.EXTRA_API_KEY, apiKey);
        }
        ConnectionManager manager = Robolectric.buildService(ConnectionManager.class, intent).create().bind().get();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    /**
     * Runs the main looper until the future is done, then gives its value.
     */
    public static <T> T await(CompletableFuture<T> future) throws Exception {
        return await(future::isDone, () -> future.get());
    }

    public static <T> T await(java.util.function.BooleanSupplier done, java.util.concurrent.Callable<T> value)
            throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return value.call();
    }
}
