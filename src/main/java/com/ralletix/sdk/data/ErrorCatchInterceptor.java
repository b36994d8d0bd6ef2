package com.ralletix.sdk.data;

import android.content.Context;
import android.widget.Toast;

import com.ralletix.sdk.utils.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the user when a request fails, and hands the failure on to the caller.
 */
public class ErrorCatchInterceptor implements Interceptor {
    private final Context context;

    public ErrorCatchInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (IOException e) {
            Utils.showToast(context, "Connection error: " + e.getMessage(), Toast.LENGTH_SHORT);
            throw e;
        }
    }
}
