/*
 * Registers the application with VGPLifeCycle when the process starts, before any activity is
 * created.
 */
package com.example.kiem;

import android.app.Application;
import android.util.Log;

import com.ralletix.sdk.initializer.VGPLifeCycle;

public class MyApplication extends Application {

    private static final String TAG = "_hv1测试_";

    @Override
    public void onCreate() {
        Log.e(TAG, "MyApplication onCreate");
        VGPLifeCycle.getInstance(this);

        super.onCreate();
    }

}
