/*
 * Shared helpers: debug logging under one tag, toasts posted to the main looper, and the start-up
 * fetch that sets the API base URL and payment config.
 */
package com.ralletix.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ralletix.sdk.data.AppDataManager;
import com.ralletix.sdk.data.remote.implement.ServerAPIImpl;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class Utils {
    private static final String TAG = "VGPSDK";

    public static void log(String... messages) {
        // Joins all arguments with single spaces, so log("a", "b") writes "a b" under the VGPSDK
        // tag.
        Log.d(TAG, String.join(" ", messages));
    }

    /**
     * Tells the user, from any thread.
     */
    public static void showToast(Context context, String message, int duration) {
        // Toasts must be shown on the main thread; posting to it lets callers on IO threads, such
        // as the billing failure path, call this directly.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
    }

    /**
     * Fetches the server info, which names the API's base URL, then the payment setting for this
     * app, off the main thread. Either callback may be null.
     */
    public static void initServerSetting(Runnable onSuccess, Runnable onFailure) {
        ServerAPIImpl api = new ServerAPIImpl();
        String packageName = AppDataManager.getInstance().getContext().getPackageName();
        api.getServerInfo(Constants.SERVER_SETTING_URL)
                .flatMap(serverInfo -> {
                    // A missing api_url leaves API_URL at its default or earlier value.
                    if (serverInfo.getApi_url() != null) {
                        Constants.API_URL = serverInfo.getApi_url();
                    }
                    return api.getPaymentSetting(packageName);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(paymentSetting -> {
                    // Success is still reported when the payment data is null; only the stored
                    // config is skipped.
                    if (paymentSetting.getData() != null) {
                        AppDataManager.getInstance().setPaymentConfig(paymentSetting.getData());
                    }
                    log("server setting loaded", Constants.API_URL);
                    if (onSuccess != null) onSuccess.run();
                }, error -> {
                    log("server setting failed", String.valueOf(error));
                    if (onFailure != null) onFailure.run();
                });
    }
}
