package com.welnemex;

import com.google.gson.JsonObject;
import com.welnemex.bluetooth.ChromaMinerService;
import com.welnemex.error.VariableException;
import com.welnemex.search.LocalProductDetail;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;

/**
 * The SDK's start: holds the configuration every part reads.
 */
public class Variable {
    private static final Variable INSTANCE = new Variable();

    private volatile Configuration configuration;

    public static Variable instance() {
        return INSTANCE;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Keeps the configuration and loads its keys; where none are stored and it needs them, signs
     * in with the developer token and saves the answer. Then makes sure each configured package's
     * products are in the product realm.
     */
    public void initialize(Configuration configuration) throws VariableException {
        this.configuration = configuration;
        if (!configuration.load() && configuration.requiresAuth()) {
            JsonObject request = new JsonObject();
            request.addProperty("developer_token", configuration.developerToken);
            configuration.save(ChromaMinerService.requestJson("POST", "/signin", null, null, request.toString())
                    .getAsJsonObject());
        }
        for (long packageId : configuration.getPackageIDS()) {
            importProducts(packageId);
        }
    }

    /**
     * Downloads a package's products once and imports them through the product realm's JSON path.
     */
    private void importProducts(long packageId) throws VariableException {
        try (Realm realm = Realm.getInstance(RealmManager.newProductConfiguration())) {
            if (realm.where(LocalProductDetail.class).equalTo("packageId", packageId).findFirst() != null) {
                return;
            }
            byte[] products = ChromaMinerService.request("GET", "/packages/" + packageId + "/products",
                    "X-Session-Token", configuration.getSessionToken(), null);
            JSONArray array = new JSONArray(new String(products, StandardCharsets.UTF_8));
            realm.executeTransaction(r -> r.createOrUpdateAllFromJson(LocalProductDetail.class, array));
        } catch (JSONException e) {
            throw new VariableException(9000, "package " + packageId + " is not valid JSON");
        }
    }
}
