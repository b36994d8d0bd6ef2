/*
 * Sends analytics events to a separate log server through a Retrofit client that is built on first
 * use and then kept in static fields. Device, campaign and user context live in the static Params
 * fields, which other code fills in and log reads on every call; log merges them with three
 * per-event values from its map into one form body. Requests are enqueued asynchronously and their
 * outcome is discarded, so logging never reports success or failure to its caller.
 */
package com.ralletix.sdk.data.remote.implement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralletix.sdk.data.remote.api.LogServerAPI;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LogServerImpl {
    /**
     * Null until the first getResponseAPI call, then reused for the life of the process.
     */
    private static Retrofit retrofit;
    private static LogServerAPI responseAPI;

    public static String LOG_URL = "https://log.sdkvendor.example/";

    public static LogServerAPI getResponseAPI() {
        Gson gson = new GsonBuilder().serializeNulls().create();
        if (LogServerImpl.retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // LOG_URL is read only while building, so changing it after the first log call does
            // not affect the cached client.
            builder.baseUrl(LOG_URL)
                    .client(getOkHttpClient());

            // Add the Gson Converter
            builder.addConverterFactory(GsonConverterFactory.create(gson));

            // Create the instance
            LogServerImpl.retrofit = builder.build();

            // Create an instance of our API interface.
            LogServerImpl.responseAPI = LogServerImpl.retrofit.create(LogServerAPI.class);
        }
        return LogServerImpl.responseAPI;

    }

    public static OkHttpClient getOkHttpClient() {
        // Create logging Interceptor...
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level makes OkHttp log full request and response bodies, headers included.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        /*
          ...and add it to OkHttp
         */
        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();
        okhttpBuilder.addInterceptor(loggingInterceptor);
        return okhttpBuilder.build();
    }

    /**
     * Static and process-wide: every log call reads these at send time, so a value set once
     * applies to all later events until it is changed.
     */
    public static class Params {
        public static String os_version;
        public static String device;
        public static String game_version;
        public static String media_source;
        public static String campaign_name;
        public static String game_id;
        public static String device_id;
        public static String appsflyer_id;
        public static String server_id;
        public static String character_id;
        public static String vgp_id;

        /**
         * Only the per-user fields are cleared; device, version and campaign values stay, and
         * later events send "" for the three cleared ones.
         */
        public static void clearUserInfo() {
            //clear user params
            vgp_id = null;
            server_id = null;
            character_id = null;
        }
    }

    /**
     * Ignores both outcomes, so failed or rejected log requests are dropped without notice.
     */
    static class EmptyCallback<T> implements Callback<T> {
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
        }
    }

    /**
     * Every field is always sent, and a missing value becomes "". For example, a map with only
     * "event" still yields all 16 fields.
     */
    public static void log(HashMap<String, String> parameters) {
        // Only event, purchase_item_id and purchase_value come from the map, so other map keys are
        // ignored; os and sdk_version are fixed values.
        FormBody formBody = new FormBody.Builder()
                .add("event", parameters.get("event") != null ? parameters.get("event") : "")
                .add("purchase_item_id", parameters.get("purchase_item_id") != null ? parameters.get("purchase_item_id") : "")
                .add("purchase_value", parameters.get("purchase_value") != null ? parameters.get("purchase_value") : "")
                .add("game_version", Params.game_version != null ? Params.game_version : "")
                .add("game_id", Params.game_id != null ? Params.game_id : "")
                .add("device_id", Params.device_id != null ? Params.device_id : "")
                .add("appsflyer_id", Params.appsflyer_id != null ? Params.appsflyer_id : "")
                .add("os_version", Params.os_version != null ? Params.os_version : "")
                .add("device", Params.device != null ? Params.device : "")
                .add("media_source", Params.media_source != null ? Params.media_source : "")
                .add("campaign_name", Params.campaign_name != null ? Params.campaign_name : "")
                .add("server_id", Params.server_id != null ? Params.server_id : "")
                .add("character_id", Params.character_id != null ? Params.character_id : "")
                .add("vgp_id", Params.vgp_id != null ? Params.vgp_id : "")
                .add("os", "android")
                .add("sdk_version", "3.0.8")
                .build();
        // enqueue runs the request on OkHttp's background dispatcher and returns at once, so log
        // does not block the calling thread.
        LogServerImpl.getResponseAPI().log(formBody).enqueue(new EmptyCallback<>());
    }
}
