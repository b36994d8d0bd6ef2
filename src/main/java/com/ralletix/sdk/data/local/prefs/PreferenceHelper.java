/*
 * Declares the local key-value store the SDK reads and writes: the logged-in mode, a stored User
 * auth record that can be fetched or deleted, and typed string, boolean and integer values kept
 * under caller-chosen keys.
 */
package com.ralletix.sdk.data.local.prefs;

import com.ralletix.sdk.data.DataManager;
import com.ralletix.sdk.data.model.User;

public interface PreferenceHelper {


    void setCurrentUserLoggedInMode(DataManager.LoggedInMode loggedInMode);

    int getCurrentUserLoggedInMode();

    void storeUserAuthInfo(User user);

    String getString(String key);

    User getUserAuthInfo();

    void deleteUserAuthInfo();

    void storeBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defaultValue);

    void storeString(String key, String value);

    void storeInteger(String key, int value);
}
