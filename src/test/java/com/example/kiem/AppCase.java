package com.example.kiem;

import com.google.firebase.FirebaseApp;
import com.nirvana.Start;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The app as the start runs it, with the backend stand-in on this machine; each test gets the SDK anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppCase.App.class)
public abstract class AppCase {
    protected static BackendServer backend;

    public static class App extends Start.App {
        @Override
        public void onCreate() {
            if (backend == null) {
                try {
                    backend = new BackendServer(Start.BACKEND_PORT);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                backend.start();
            }
            super.onCreate();
        }
    }

    /** Waits for what the SDK does off the main thread. */
    protected static void until(BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            Start.settle();
        }
    }

    @After
    public void tearDown() throws Exception {
        Start.restartSdk();
        FirebaseApp.clearInstancesForTest();
        backend.orders.clear();
        backend.logs.clear();
    }
}
