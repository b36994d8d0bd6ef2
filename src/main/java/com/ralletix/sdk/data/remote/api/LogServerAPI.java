package com.ralletix.sdk.data.remote.api;

import okhttp3.FormBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LogServerAPI {

    /**
     * Posts the event form to LogServerImpl.LOG_URL itself.
     */
    @POST(".")
    Call<Void> log(@Body FormBody formBody);
}
