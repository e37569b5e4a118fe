package com.welnemex;

import io.realm.RealmConfiguration;

/**
 * The SDK's realms, kept in the app's files directory.
 */
public class RealmManager {

    private static RealmConfiguration.Builder builder(String name) {
        return new RealmConfiguration.Builder()
                .directory(Variable.instance().getConfiguration().getApplicationContext().getFilesDir())
                .name(name);
    }

    /**
     * The SDK's keys.
     */
    public static RealmConfiguration newSdkConfiguration() {
        return builder("sdk.realm").build();
    }

    /**
     * The instruments' module data.
     */
    public static RealmConfiguration newDeviceConfiguration() {
        return builder("device.realm").build();
    }

    /**
     * The packages' products.
     */
    public static RealmConfiguration newProductConfiguration() {
        return builder("product.realm").modules(new ProductRealmModule()).build();
    }
}
