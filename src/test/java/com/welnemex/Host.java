package com.welnemex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnemex.bluetooth.ChromaMinerService;
import com.welnemex.standin.CloudStandIn;

import org.robolectric.RuntimeEnvironment;

import java8.util.concurrent.CompletableFuture;

/**
 * What the tests share: the server stand-in, a started SDK, and waiting while the main looper runs.
 */
public final class Host {

    private Host() {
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
