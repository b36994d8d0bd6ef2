package com.ralletix.sdk.data;

import com.ralletix.sdk.data.local.prefs.PreferenceHelper;

/**
 * The SDK's stored state; AppDataManager is the one that holds it.
 */
public interface DataManager extends PreferenceHelper {

    enum LoggedInMode {
        LOGGED_IN_MODE_LOGGED_OUT(0),
        LOGGED_IN_MODE_SERVER(1);

        private final int mType;

        LoggedInMode(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }
}
