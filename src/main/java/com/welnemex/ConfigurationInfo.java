package com.welnemex;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The SDK keys as the SDK realm keeps them: the developer token (api_key), the device API key
 * (a), the platform key (b), the session token (c), the subscription ID (d) and the package ID (e).
 */
public class ConfigurationInfo extends RealmObject {
    @PrimaryKey
    private String api_key;
    private String a;
    private String b;
    private String c;
    private long d;
    private long e;

    public void realmSet$api_key(String value) {
        api_key = value;
    }

    public String realmGet$a() {
        return a;
    }

    public void realmSet$a(String value) {
        a = value;
    }

    public String realmGet$b() {
        return b;
    }

    public void realmSet$b(String value) {
        b = value;
    }

    public String realmGet$c() {
        return c;
    }

    public void realmSet$c(String value) {
        c = value;
    }

    public long realmGet$d() {
        return d;
    }

    public void realmSet$d(long value) {
        d = value;
    }

    public long realmGet$e() {
        return e;
    }

    public void realmSet$e(long value) {
        e = value;
    }
}
