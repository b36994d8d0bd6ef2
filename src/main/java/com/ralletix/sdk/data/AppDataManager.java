/*
 * One shared instance wraps the Application and its private preferences file. init must run first,
 * because every resource and preference method goes through app or prefs, which are null until
 * then. The user is kept as Gson JSON and the login mode as its int type, both written with apply,
 * so readers in this process see the new value at once while the disk write finishes later.
 * getUserAuthInfo returns null when no user is stored, and VGPGameSDK.isSignedIn relies on that.
 */
package com.ralletix.sdk.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.adjust.sdk.AdjustConfig;
import com.google.gson.Gson;
import com.ralletix.sdk.data.model.PaymentConfig;
import com.ralletix.sdk.data.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's context, resources, payment config and stored values, kept in SharedPreferences so
 * that they survive a restart.
 */
public class AppDataManager implements DataManager {
    private static final String PREF_NAME = "vgp_sdk_prefs";
    private static final String KEY_USER = "user_auth_info";
    private static final String KEY_LOGGED_IN_MODE = "logged_in_mode";
    private static AppDataManager instance;

    private Application app;
    private SharedPreferences prefs;
    /**
     * Starts as an empty PaymentConfig, so getPaymentConfig returns an object until
     * setPaymentConfig replaces it.
     */
    private PaymentConfig paymentConfig = new PaymentConfig();

    public static synchronized AppDataManager getInstance() {
        if (instance == null) {
            instance = new AppDataManager();
        }
        return instance;
    }

    public void init(Application app) {
        this.app = app;
        prefs = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return app;
    }

    public String getResourceString(int id) {
        return app.getString(id);
    }

    /**
     * Items of the form "level:token".
     */
    public Map<Integer, String> parseLevel(int arrayId) {
        Map<Integer, String> levels = new HashMap<>();
        for (String item : app.getResources().getStringArray(arrayId)) {
            // For example, "5: abc" gives 5 mapped to abc after trimming. An item without a colon
            // throws ArrayIndexOutOfBoundsException, a non-number level throws
            // NumberFormatException, and a repeated level keeps the later token.
            String[] pair = item.split(":");
            levels.put(Integer.parseInt(pair[0].trim()), pair[1].trim());
        }
        return levels;
    }

    public String getAdjustEnvironment(int boolId) {
        // true in the bool resource selects the sandbox environment; false selects production.
        return app.getResources().getBoolean(boolId) ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
    }

    public PaymentConfig getPaymentConfig() {
        return paymentConfig;
    }

    public void setPaymentConfig(PaymentConfig paymentConfig) {
        this.paymentConfig = paymentConfig;
    }

    @Override
    public void setCurrentUserLoggedInMode(LoggedInMode loggedInMode) {
        storeInteger(KEY_LOGGED_IN_MODE, loggedInMode.getType());
    }

    @Override
    public int getCurrentUserLoggedInMode() {
        // Returns 0, the logged-out type, when nothing has been stored.
        return prefs.getInt(KEY_LOGGED_IN_MODE, LoggedInMode.LOGGED_IN_MODE_LOGGED_OUT.getType());
    }

    @Override
    public void storeUserAuthInfo(User user) {
        storeString(KEY_USER, new Gson().toJson(user));
    }

    @Override
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    @Override
    public User getUserAuthInfo() {
        // Gson returns null for the null string of a missing key, so no stored user means null.
        return new Gson().fromJson(getString(KEY_USER), User.class);
    }

    @Override
    public void deleteUserAuthInfo() {
        // The login mode is left alone here; VGPGameSDK.logout sets it separately.
        prefs.edit().remove(KEY_USER).apply();
    }

    @Override
    public void storeBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public void storeString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void storeInteger(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
