/*
 * Base class for the instrument tests. Before each test it replaces the default EventBus, grants
 * BLUETOOTH_SCAN, starts the server and the SDK, and binds a ConnectionManager with the server's
 * API key; after each test it stops the server. Subclasses gather error callbacks in errors and
 * reported scans in capture.
 */
package com.welnemex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.welnemex.bluetooth.ConnectionManager;
import com.welnemex.error.VariableException;
import com.welnemex.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the instrument tests share: the server stand-in, a started SDK and a bound ConnectionManager.
 */
public abstract class InstrumentHost {
    protected CloudStandIn cloud;
    protected ConnectionManager manager;
    protected final List<VariableException> errors = new ArrayList<>();
    protected final Host.Capture capture = new Host.Capture();

    @Before
    public void startHost() throws Exception {
        Host.resetEventBus();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        cloud = Host.startCloud();
        Host.startSdk();
        manager = Host.bindConnectionManager(CloudStandIn.API_KEY);
    }

    @After
    public void stopHost() {
        cloud.stop();
    }

    /**
     * Runs the main looper until done holds, failing once Host.await's timeout passes.
     */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        Host.await(done, () -> null);
    }
}
