/*
 * Describes the account, phone, linking and payment endpoints of the SDK server as a Retrofit
 * interface, so a Retrofit instance can generate an implementation of it at run time. Each method
 * returns an RxJava Single that emits one parsed response or an error, which needs the RxJava 3
 * call adapter on the Retrofit that builds it. Relative paths resolve against that Retrofit's base
 * URL. Methods marked form-encoded send their @Field arguments as an
 * application/x-www-form-urlencoded body, and Retrofit leaves out any field or query whose
 * argument is null.
 */
package com.ralletix.sdk.data.remote.api;

import com.ralletix.sdk.data.model.api.response.APIResponse;
import com.ralletix.sdk.data.model.api.response.IAPResponse;
import com.ralletix.sdk.data.model.api.response.LoginResponse;
import com.ralletix.sdk.data.model.api.response.PaymentSettingResponse;
import com.ralletix.sdk.data.model.api.response.ServerInfoResponse;
import com.ralletix.sdk.data.model.api.response.ServerSettingResponse;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

@SuppressWarnings("unused")
public interface ServerAPI {

    /**
     * The argument is the whole request URL, resolved against the base URL like a link, so an
     * absolute URL replaces the base entirely while a relative one is resolved onto it.
     */
    @GET
    Single<ServerInfoResponse> getServerInfo(@Url String domain);

    @FormUrlEncoded
    @POST("account/signin.php")
    Single<LoginResponse> login(@Field("username") String username, @Field("password") String password,
                                @Field("device") String device, @Field("agency") String agency,
                                @Field("campaign") String campaign, @Field("media_source") String media_source,
                                @Field("afid") String afid);

    /**
     * The token travels under the form key "password", the same key that the username login uses
     * for the password.
     */
    @FormUrlEncoded
    @POST("account/token.php")
    Single<LoginResponse> tokenLogin(@Field("password") String token, @Field("device") String device,
                                     @Field("agency") String agency, @Field("campaign") String campaign,
                                     @Field("media_source") String media_source, @Field("afid") String afid);

    /**
     * Same fields as login, posted to a path without the .php suffix; Retrofit uses the path
     * exactly as written.
     */
    @FormUrlEncoded
    @POST("account/social")
    Single<LoginResponse> loginFacebook(@Field("username") String username, @Field("password") String password,
                                        @Field("device") String device, @Field("agency") String agency,
                                        @Field("campaign") String campaign, @Field("media_source") String media_source,
                                        @Field("afid") String afid);

    /**
     * Sends a username but no password field.
     */
    @FormUrlEncoded
    @POST("account/quick_play.php")
    Single<LoginResponse> loginQuickPlay(@Field("username") String username, @Field("device") String device,
                                         @Field("agency") String agency, @Field("campaign") String campaign,
                                         @Field("media_source") String media_source, @Field("afid") String afid);

    @FormUrlEncoded
    @POST("account/signup-with-email.php")
    Single<LoginResponse> register(@Field("username") String username, @Field("password") String password,
                                   @Field("email") String email, @Field("device") String device,
                                   @Field("agency") String agency, @Field("campaign") String campaign,
                                   @Field("media_source") String media_source, @Field("afid") String afid);

    /**
     * Reads the profile with a GET and user_token in the query string; updateUserInfo posts to the
     * same path, so only the HTTP method tells the two apart.
     */
    @GET("account/user.php")
    Single<LoginResponse> getUserInfo(@Query("user_token") String user_token);

    @FormUrlEncoded
    @POST("account/user.php")
    Single<LoginResponse> updateUserInfo(@Field("user_token") String user_token, @Field("personal_identity") String personal_identity,
                                         @Field("name") String name, @Field("gender") String gender,
                                         @Field("birthday") String birthday, @Field("place_of_issue") String place_of_issue,
                                         @Field("date_of_issue") String date_of_issue, @Field("address") String address);

    /**
     * The calls from here through protectAccount parse into the generic APIResponse rather than
     * LoginResponse.
     */
    @FormUrlEncoded
    @POST("account/user/phone")
    Single<APIResponse> updatePhone(@Field("user_token") String user_token, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("account/user/retry_phone")
    Single<APIResponse> retryPhone(@Field("user_token") String user_token);

    @FormUrlEncoded
    @POST("account/verify/phone")
    Single<APIResponse> verifyPhone(@Field("user_token") String user_token,
                                    @Field("code") String code, @Field("device") String device);

    @FormUrlEncoded
    @POST("account/user/update_password.php")
    Single<APIResponse> updatePassword(@Field("user_token") String user_token,
                                       @Field("old_password") String old_password,
                                       @Field("new_password") String new_password, @Field("device") String device);

    /**
     * The long t is written into the form as its decimal text next to hash; both are sent exactly
     * as the caller passes them.
     */
    @FormUrlEncoded
    @POST("account/email/forgot.php")
    Single<APIResponse> resetPassword(@Field("email") String email,
                                      @Field("t") long t,
                                      @Field("hash") String hash);

    @FormUrlEncoded
    @POST("account/user/email.php")
    Single<APIResponse> regEmail(@Field("email") String email,
                                 @Field("user_token") String user_token);

    @FormUrlEncoded
    @POST("account/user/connect_quickplay")
    Single<APIResponse> linkQuickPlay(@Field("user_token") String user_token,
                                      @Field("username") String username);

    /**
     * The parameter is named quickplay_username but is sent under the key "username", as in
     * linkQuickPlay.
     */
    @FormUrlEncoded
    @POST("account/user/disconnect_quickplay")
    Single<APIResponse> unLinkQuickPlay(@Field("user_token") String user_token,
                                        @Field("username") String quickplay_username);

    /**
     * The social user ID goes under "username" and the social token under "password", the same
     * keys loginFacebook uses.
     */
    @FormUrlEncoded
    @POST("account/user/connect_social")
    Single<APIResponse> linkFacebook(@Field("user_token") String user_token,
                                     @Field("username") String facebookUserID, @Field("password") String facebookToken);

    /**
     * Unlike linkFacebook, this call also sends device.
     */
    @FormUrlEncoded
    @POST("account/user/disconnect_social")
    Single<APIResponse> unLinkFacebook(@Field("user_token") String user_token,
                                       @Field("username") String facebookUserID, @Field("password") String facebookToken,
                                       @Field("device") String device);

    @FormUrlEncoded
    @POST("account/user/protect_account")
    Single<APIResponse> protectAccount(@Field("user_token") String user_token,
                                       @Field("password") String password,
                                       @Field("username") String username);

    /////////PAYMENT
    @GET("payment/settings.php")
    Single<PaymentSettingResponse> getPaymentSetting(@Query("package_name") String package_name);

    /**
     * Takes no arguments, so the request is a bare GET of this path against the base URL.
     */
    @GET("account/sdk/settings.php")
    Single<ServerSettingResponse> getServerSetting();

    /**
     * receipt_type is an int and is sent as its decimal text; the result parses into APIResponse,
     * whereas payByWallet parses into IAPResponse.
     */
    @FormUrlEncoded
    @POST("payment/in-app")
    Single<APIResponse> payByIAP(@Field("user_token") String user_token,
                                 @Field("server_id") String server_id,
                                 @Field("character_id") String character_id,
                                 @Field("partner_token") String partner_token,
                                 @Field("item_id") String item_id,
                                 @Field("receipt_type") int receipt_type,
                                 @Field("receipt_data") String receipt_data
    );

    /**
     * Carries the same first five fields as payByIAP but no receipt fields.
     */
    @FormUrlEncoded
    @POST("payment/direct.php")
    Single<IAPResponse> payByWallet(@Field("user_token") String user_token,
                                    @Field("server_id") String server_id,
                                    @Field("character_id") String character_id,
                                    @Field("partner_token") String partner_token,
                                    @Field("item_id") String item_id
    );
    /////////PAYMENT
}
