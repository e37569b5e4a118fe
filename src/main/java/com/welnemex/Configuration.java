/*
 * Holds the SDK keys (device API key, platform key, session token, subscription ID) and an ordered
 * list of package IDs, built through the nested Builder and kept in step with a Realm store keyed
 * by the developer token. save copies a server response into both the fields and a
 * ConfigurationInfo row. load reads that row back when a developer token is set, and otherwise
 * writes the builder-supplied keys out. requiresAuth is computed once in create, so later changes
 * made by save or load do not alter it.
 */
package com.welnemex;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import io.realm.Realm;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public class Configuration {

  /**
   * Stores the keys from the given response body in this configuration and persists them,
   * together with the developer token, to the SDK realm.
   */
  void save(JsonObject body) {
    ConfigurationInfo config = new ConfigurationInfo();
    config.realmSet$api_key(developerToken);

    // Each key is read with JsonObject.get, which yields null for an absent key, so a response
    // missing any of these five keys throws before the realm is touched.
    String temp = body.get("b2_access_key").getAsString();
    config.realmSet$a(temp);
    this.deviceApiKey = temp;

    temp = body.get("platform_id").getAsString();
    config.realmSet$b(temp);
    this.platformKey = temp;

    temp = body.get("session_token").getAsString();
    config.realmSet$c(temp);
    this.sessionToken = temp;

    long packageId = body.get("package_id").getAsLong();
    // addPackageID moves an existing ID to the tail, so the response ID goes after the builder's
    // while getPackageId keeps returning the first. For example, builder 5 then response 9 gives
    // [5, 9], and getPackageId stays 5.
    this.addPackageID(packageId);
    config.realmSet$e(packageId);
    long subId = body.get("subscription_id").getAsLong();
    config.realmSet$d(subId);
    this.subscriptionID = subId;

    // The try-with-resources closes the Realm instance even if the transaction throws; unlike
    // load, exceptions here reach the caller.
    try (final Realm realm = Realm.getInstance(RealmManager.newSdkConfiguration())) {
      realm.executeTransaction(r -> r.insertOrUpdate(config));
    }
  }
  /**
   * With a developer token set, the stored row for that token replaces the fields supplied to the
   * builder and adds its package ID after theirs, as save does; false means no row exists. Without
   * a token, the four builder values are written to the realm when all are present. Any exception
   * is printed and gives false.
   */
  boolean load() {
    try (final Realm realm = Realm.getInstance(RealmManager.newSdkConfiguration())) {
      // The token branch always wins, so builder-supplied device key, platform key, session token
      // and subscription ID are overwritten by the stored row.
      if (!TextUtils.isEmpty(this.developerToken)) {
        ConfigurationInfo config =
            realm.where(ConfigurationInfo.class).equalTo("api_key", this.developerToken).findFirst();
        if (config == null) {
          return false;
        }
        this.deviceApiKey = config.realmGet$a();
        this.platformKey = config.realmGet$b();
        this.sessionToken = config.realmGet$c();
        this.subscriptionID = config.realmGet$d();
        this.addPackageID(config.realmGet$e());
        return true;
      }

      // The write happens only with a positive subscription ID and all three strings non-empty.
      // For example, subscriptionID 0 skips it and load returns false.
      if (this.subscriptionID > 0
          && !TextUtils.isEmpty(this.sessionToken)
          && !TextUtils.isEmpty(this.deviceApiKey)
          && !TextUtils.isEmpty(this.platformKey)) {
        final ConfigurationInfo config = new ConfigurationInfo();
        config.realmSet$a(this.deviceApiKey);
        config.realmSet$b(this.platformKey);
        config.realmSet$c(this.sessionToken);
        config.realmSet$d(this.subscriptionID);
        realm.executeTransaction(r -> r.insertOrUpdate(config));
        return true;
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return false;
  }

  /**
   * Insertion-ordered, and kept free of duplicates by addPackageID; getPackageId reads its head,
   * and LinkedList.getFirst throws NoSuchElementException when it is empty.
   */
  private final LinkedList<Long> packageIDS = new LinkedList<>();
  String developerToken;
  String deviceApiKey;
  private String platformKey;
  private String sessionToken;
  private long subscriptionID;
  private boolean requiresAuth;
  private Context appContext;

  public static final class Builder {

    private final Configuration config = new Configuration();

    public Builder(Context context) {
      config.appContext = context.getApplicationContext();
    }

    public Builder setDeveloperToken(String developerToken) {
      config.developerToken = developerToken;
      return this;
    }

    public Builder setPackageID(long packageID) {
      config.addPackageID(packageID);

      return this;
    }

    public Builder setPlatformKey(String platformKey) {
      this.config.platformKey = platformKey;
      return this;
    }

    public Builder setDeviceApiKey(String deviceKey) {
      this.config.deviceApiKey = deviceKey;
      return this;
    }

    public Builder setSessionToken(String sessionToken) {
      this.config.sessionToken = sessionToken;
      return this;
    }

    public Builder setSubscriptionID(long subscriptionID) {
      this.config.subscriptionID = subscriptionID;
      return this;
    }

    public Configuration create() {
      // Only the four string keys count here, so a builder given just subscription and package IDs
      // is rejected.
      if (TextUtils.isEmpty(config.developerToken)
          && TextUtils.isEmpty(config.deviceApiKey)
          && TextUtils.isEmpty(config.platformKey)
          && TextUtils.isEmpty(config.sessionToken)) {
        throw new IllegalArgumentException("Invalid Configuration please specify a key");
      }

      // True only when neither a subscription ID nor a session token was supplied. For example, a
      // developer token alone gives true, while a session token alone gives false.
      config.requiresAuth = config.subscriptionID == 0 && TextUtils.isEmpty(config.sessionToken);
      return config;
    }
  }

  public Context getApplicationContext() {
    // requireNonNull makes a missing context fail with NullPointerException at this call rather
    // than later.
    return Objects.requireNonNull(appContext);
  }

  public void addPackageID(Long id) {
    // remove compares boxed Longs with equals, so a repeated value is found and moved to the tail
    // instead of stored twice.
    packageIDS.remove(id);
    packageIDS.add(id);
  }

  public long getPackageId() {
    return packageIDS.getFirst();
  }

  public Collection<Long> getPackageIDS() {
    // The live list is returned, so changes made through it also change what getPackageId sees.
    return packageIDS;
  }

  public String getPlatformKey() {
    return platformKey;
  }

  public String getSessionToken() {
    return sessionToken;
  }

  public long getSubscriptionID() {
    return subscriptionID;
  }

  boolean requiresAuth() {
    return requiresAuth;
  }
}
