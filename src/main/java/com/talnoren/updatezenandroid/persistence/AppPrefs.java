/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. It exposes the
 * sign-in token, the push registration id, a subscription flag and int values under keys the
 * caller chooses. Every setter uses apply(), so the change is visible in memory at once and
 * reaches disk asynchronously.
 */
package com.talnoren.updatezenandroid.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnoren.updatezenandroid.TalnoRenApplication;

/**
 * The app's small persistent settings (the sign-in token, the push registration id, prompt
 * counters), kept in the application's SharedPreferences.
 */
public final class AppPrefs {

    private static final String PREFS_NAME = "TalnoRenPrefs";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_IS_SUBSCRIPTION_SHOW = "is_subscription_show";

    private static AppPrefs instance;

    private final SharedPreferences _preferences;

    private AppPrefs(Context context) {
        _preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     * TalnoRenApplication.onCreate must already have run, since the application instance supplies
     * the context.
     */
    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs(TalnoRenApplication.getInstance());
        }
        return instance;
    }

    /**
     * Null when signed out.
     */
    public String getToken() {
        return _preferences.getString(KEY_TOKEN, null);
    }

    /**
     * Null signs out: the token is removed.
     */
    public void setToken(String token) {
        _preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getRegistrationId() {
        // Empty string, not null, when no id was stored.
        return _preferences.getString(KEY_REGISTRATION_ID, "");
    }

    public void setRegistrationId(String registrationId) {
        _preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
    }

    /**
     * Caller keys share the file with the fixed keys above; getInt throws ClassCastException if
     * the key holds a value of another type.
     */
    public int getInt(String key, int defaultValue) {
        return _preferences.getInt(key, defaultValue);
    }

    public void set(String key, int value) {
        _preferences.edit().putInt(key, value).apply();
    }

    public void storeIsSubscriptionShow(boolean isSubscriptionShow) {
        _preferences.edit().putBoolean(KEY_IS_SUBSCRIPTION_SHOW, isSubscriptionShow).apply();
    }
}
