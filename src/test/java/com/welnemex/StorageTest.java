package com.welnemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.welnemex.error.VariableException;
import com.welnemex.product.LocalProductAttribute;
import com.welnemex.product.SpectralProductColor;
import com.welnemex.search.LocalProductDetail;
import com.welnemex.standin.CloudStandIn;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Configuration and start, and the product database.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * setUp starts a fresh server for every test, and tearDown stops it again even after tests
     * that have already stopped it.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Host.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void startWithKeysStoresThemAndImportsThePackageOnce() throws Exception {
        Configuration configuration = Host.startSdk();
        try (Realm realm = Realm.getInstance(RealmManager.newSdkConfiguration())) {
            // Fields c and d of the stored configuration record hold the session token and the
            // subscription id.
            ConfigurationInfo stored = realm.where(ConfigurationInfo.class).findFirst();
            assertEquals(CloudStandIn.SESSION_TOKEN, stored.realmGet$c());
            assertEquals(CloudStandIn.SUBSCRIPTION_ID, stored.realmGet$d());
        }
        try (Realm realm = Realm.getInstance(RealmManager.newProductConfiguration())) {
            RealmResults<LocalProductDetail> products = realm.where(LocalProductDetail.class).findAll();
            assertEquals(6, products.size());
            // copyFromRealm returns a detached copy, so the assertion checks that the result is
            // not a live proxy.
            LocalProductDetail first = realm.copyFromRealm(realm.where(LocalProductDetail.class).equalTo("id", 1L).findFirst());
            assertFalse(first instanceof io.realm.internal.RealmObjectProxy);
            LocalProductAttribute colour = first.getAttributes().get(0);
            assertEquals("Red", colour.getTranslatedValue());
            SpectralProductColor spectrum = first.getSpectrum();
            assertEquals(400, spectrum.getSpectralCurve().getWavelengthStart());
        }
        // Reads the product realm file as raw bytes to check that the schema's stored class name
        // appears in it.
        String stored = new String(Files.readAllBytes(new File(RealmManager.newProductConfiguration().getPath()).toPath()));
        assertTrue(stored.contains("\"VRLMOfflineProduct\""));

        // Initialising again after the cloud has stopped must not throw, so this start does not
        // reach the server.
        cloud.stop();
        Variable.instance().initialize(configuration);
    }

    @Test
    public void developerTokenSignsInOnlyWhenTheServerKnowsIt() throws Exception {
        // The server does not know dev-1, so initialisation fails with 401.
        Configuration unknown = Host.builder().setDeveloperToken("dev-1").create();
        VariableException refused = assertThrows(VariableException.class, () -> Variable.instance().initialize(unknown));
        assertEquals(401, refused.getCode());

        JsonObject answer = new JsonObject();
        answer.addProperty("b2_access_key", "key-1");
        answer.addProperty("platform_id", "android");
        answer.addProperty("session_token", "session-1");
        answer.addProperty("package_id", 9);
        answer.addProperty("subscription_id", 12);
        // Saving a sign-in answer by hand lets a new configuration with the same token load it
        // back, which shows which JSON keys fill the session token, subscription id and package
        // id.
        unknown.save(answer);
        Configuration saved = Host.builder().setDeveloperToken("dev-1").create();
        assertTrue(saved.load());
        assertEquals("session-1", saved.getSessionToken());
        assertEquals(12, saved.getSubscriptionID());
        assertEquals(9, saved.getPackageId());

        cloud.registerDeveloperToken("dev-2");
        Variable.instance().initialize(Host.builder().setDeveloperToken("dev-2").create());
        Configuration signedIn = Host.builder().setDeveloperToken("dev-2").create();
        assertTrue(signedIn.load());
        assertEquals(CloudStandIn.SESSION_TOKEN, signedIn.getSessionToken());
    }

    @Test
    public void configurationNeedsAKeyAndKeepsPackageOrder() {
        // Building with only a package ID throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Host.builder().setPackageID(1).create());
        // The second setPackageID replaces 5 with 7, and addPackageID then appends 5, giving [7,
        // 5]; getPackageId returns 7, the first entry.
        Configuration configuration = Host.builder().setSessionToken("s").setPackageID(5).setPackageID(7).create();
        configuration.addPackageID(5L);
        assertEquals(Arrays.asList(7L, 5L), configuration.getPackageIDS());
        assertEquals(7, configuration.getPackageId());
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        // Stopping the cloud before start-up makes it fail with code 9000.
        cloud.stop();
        VariableException unreachable = assertThrows(VariableException.class, Host::startSdk);
        assertEquals(9000, unreachable.getCode());
    }
}
