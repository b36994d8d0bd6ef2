/*
 * Gives callers a ServerAPI object whose every method forwards to a Retrofit-generated proxy of
 * the same interface. The proxy and its Retrofit are kept in static fields and fetched through
 * getResponseAPI on each call, which builds them on first use and rebuilds them whenever the
 * stored base URL no longer equals Constants.API_URL, so a change of server address takes effect
 * on the next request. Every request passes through an OkHttp client that carries an
 * error-catching interceptor created with the context held by AppDataManager.
 */
package com.ralletix.sdk.data.remote.implement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralletix.sdk.data.AppDataManager;
import com.ralletix.sdk.data.ErrorCatchInterceptor;
import com.ralletix.sdk.data.model.api.response.APIResponse;
import com.ralletix.sdk.data.model.api.response.IAPResponse;
import com.ralletix.sdk.data.model.api.response.LoginResponse;
import com.ralletix.sdk.data.model.api.response.PaymentSettingResponse;
import com.ralletix.sdk.data.model.api.response.ServerInfoResponse;
import com.ralletix.sdk.data.model.api.response.ServerSettingResponse;
import com.ralletix.sdk.data.remote.api.ServerAPI;
import com.ralletix.sdk.utils.Constants;

import io.reactivex.rxjava3.core.Single;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServerAPIImpl implements ServerAPI {
    /**
     * Shared by all instances; this Retrofit's base URL is compared with Constants.API_URL to
     * decide whether both fields must be rebuilt.
     */
    private static Retrofit retrofit;
    private static ServerAPI responseAPI;

    public static ServerAPI getResponseAPI() {
        // Lenient parsing lets Gson accept slightly malformed JSON, such as unquoted names or
        // single-quoted strings, instead of failing the Single.
        Gson gson = new GsonBuilder().setLenient().create();
        if (ServerAPIImpl.retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder
                    .baseUrl(Constants.API_URL)
                    .client(getOkHttpClient());

            // Add the Gson Converter
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            // Needed for the Single return types; without it Retrofit cannot create an adapter for
            // these methods.
            builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());

            // Create the instance
            ServerAPIImpl.retrofit = builder.build();

            // Create an instance of our API interface.
            ServerAPIImpl.responseAPI = ServerAPIImpl.retrofit.create(ServerAPI.class);
        }
        else if (!ServerAPIImpl.retrofit.baseUrl().equals(Constants.API_URL)) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder
                    .baseUrl(Constants.API_URL)
                    .client(getOkHttpClient());

            // Add the Gson Converter
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());

            // Create the instance
            ServerAPIImpl.retrofit = builder.build();

            // Create an instance of our API interface.
            ServerAPIImpl.responseAPI = ServerAPIImpl.retrofit.create(ServerAPI.class);
        }
        return ServerAPIImpl.responseAPI;

    }

    /**
     * Builds a new OkHttpClient, with its own connection pool, each time a Retrofit is built.
     */
    public static OkHttpClient getOkHttpClient() {
        // Create logging Interceptor...
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        /*
          ...and add it to OkHttp
         */
        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();
        // Added first, so it is the outer application interceptor: it sees each request before the
        // logging interceptor and each response after it. The context is read from AppDataManager
        // when the client is built, not per request.
        okhttpBuilder.addInterceptor(new ErrorCatchInterceptor(AppDataManager.getInstance().getContext()));
        okhttpBuilder.addInterceptor(loggingInterceptor);
        return okhttpBuilder.build();
    }

    /**
     * Calls getResponseAPI instead of holding a proxy, so each request uses whatever base URL is
     * current.
     */
    @Override
    public Single<ServerInfoResponse> getServerInfo(String domain) {
        return getResponseAPI().getServerInfo(domain);
    }

    @Override
    public Single<LoginResponse> login(String username, String password, String device, String agency,
                                       String campaign, String media_source, String afid) {
        return getResponseAPI().login(username, password, device, agency, campaign, media_source, afid);
    }

    @Override
    public Single<LoginResponse> tokenLogin(String token, String device, String agency,
                                            String campaign, String media_source, String afid) {
        return getResponseAPI().tokenLogin(token, device, agency, campaign, media_source, afid);
    }

    @Override
    public Single<LoginResponse> loginFacebook(String username, String password, String device,
                                               String agency, String campaign, String media_source,
                                               String afid) {
        return getResponseAPI().loginFacebook(username, password, device, agency, campaign, media_source, afid);
    }

    @Override
    public Single<LoginResponse> loginQuickPlay(String username, String device, String agency,
                                                String campaign, String media_source, String afid) {
        return getResponseAPI().loginQuickPlay(username, device, agency, campaign, media_source, afid);
    }

    @Override
    public Single<LoginResponse> register(String username, String password, String email, String device,
                                          String agency, String campaign, String media_source,
                                          String afid) {
        return getResponseAPI().register(username, password, email, device, agency, campaign, media_source, afid);
    }

    @Override
    public Single<LoginResponse> getUserInfo(String user_token) {
        return getResponseAPI().getUserInfo(user_token);
    }

    @Override
    public Single<LoginResponse> updateUserInfo(String user_token, String personal_identity,
                                                String name, String gender, String birthday,
                                                String place_of_issue, String date_of_issue,
                                                String address) {
        return getResponseAPI().updateUserInfo(user_token, personal_identity, name, gender,
                birthday, place_of_issue, date_of_issue, address);
    }

    @Override
    public Single<APIResponse> updatePhone(String user_token, String phone) {
        return getResponseAPI().updatePhone(user_token, phone);
    }

    @Override
    public Single<APIResponse> retryPhone(String user_token) {
        return getResponseAPI().retryPhone(user_token);
    }

    @Override
    public Single<APIResponse> verifyPhone(String user_token, String code, String device) {
        return getResponseAPI().verifyPhone(user_token, code, device);
    }

    @Override
    public Single<APIResponse> updatePassword(String user_token, String old_password,
                                              String new_password, String device) {
        return getResponseAPI().updatePassword(user_token, old_password, new_password, device);
    }

    @Override
    public Single<APIResponse> resetPassword(String email, long t, String hash) {
        // t and hash are forwarded exactly as given; nothing here derives them.
        return getResponseAPI().resetPassword(email, t, hash);
    }

    @Override
    public Single<APIResponse> regEmail(String email, String user_token) {
        return getResponseAPI().regEmail(email, user_token);
    }

    @Override
    public Single<APIResponse> linkQuickPlay(String user_token, String username) {
        return getResponseAPI().linkQuickPlay(user_token, username);
    }

    @Override
    public Single<APIResponse> unLinkQuickPlay(String user_token, String quickplay_username) {
        return getResponseAPI().unLinkQuickPlay(user_token, quickplay_username);
    }

    @Override
    public Single<APIResponse> linkFacebook(String user_token, String facebookUserID, String facebookToken) {
        return getResponseAPI().linkFacebook(user_token, facebookUserID, facebookToken);
    }

    @Override
    public Single<APIResponse> unLinkFacebook(String user_token, String facebookUserID,
                                              String facebookToken, String device) {
        return getResponseAPI().unLinkFacebook(user_token, facebookUserID, facebookToken, device);
    }

    @Override
    public Single<APIResponse> protectAccount(String user_token, String password, String username) {
        return getResponseAPI().protectAccount(user_token, password, username);
    }

    //////////////PAYMENT
    @Override
    public Single<PaymentSettingResponse> getPaymentSetting(String package_name) {
        // package_name is a query parameter of a GET, so a null value drops it from the URL.
        return getResponseAPI().getPaymentSetting(package_name);
    }

    @Override
    public Single<ServerSettingResponse> getServerSetting() {
        return getResponseAPI().getServerSetting();
    }

    @Override
    public Single<APIResponse> payByIAP(String user_token, String server_id, String character_id,
                                        String partner_token, String item_id, int receipt_type,
                                        String receipt_data) {
        // receipt_type stays an int here; Retrofit writes it into the form as text.
        return getResponseAPI().payByIAP(user_token, server_id, character_id, partner_token, item_id,
                receipt_type, receipt_data);
    }

    @Override
    public Single<IAPResponse> payByWallet(String user_token, String server_id,
                                           String character_id, String partner_token,
                                           String item_id) {
        // As with every method here, the request is not sent until the returned Single is
        // subscribed to, and each new subscription sends it again.
        return getResponseAPI().payByWallet(user_token, server_id, character_id, partner_token, item_id);
    }
}
