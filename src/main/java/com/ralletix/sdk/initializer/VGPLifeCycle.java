package com.ralletix.sdk.initializer;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

/**
 * Starts the SDK once, from the app's Application.
 */
public class VGPLifeCycle {
    private static VGPLifeCycle instance;

    private VGPLifeCycle(Application app) {
        // Firebase and Facebook are started here, before the trackers first use them.
        FirebaseApp.initializeApp(app);
        FacebookSdk.sdkInitialize(app);
        VGPInit.getInstance(app);
    }

    public static synchronized VGPLifeCycle getInstance(Application app) {
        if (instance == null) {
            instance = new VGPLifeCycle(app);
        }
        return instance;
    }
}
