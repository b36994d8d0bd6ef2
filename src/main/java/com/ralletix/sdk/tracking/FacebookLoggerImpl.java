/*
 * Forwards the SDK's tracking callbacks to Facebook's AppEventsLogger, using the same "vt_" funnel
 * event names as the AppsFlyer and Firebase loggers. A single logger created in the constructor
 * serves every event call. Purchases are gated on the Facebook flag in AppDataManager's payment
 * configuration. Registration, level and achievement events use Facebook's "fb_mobile_" names with
 * Bundles built per call, and logUserHadPurchase updates a user property through a Graph request
 * instead of logging an event.
 */
package com.ralletix.sdk.tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.ralletix.sdk.data.AppDataManager;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookLoggerImpl extends AVGPTracking {
    /**
     * Built once from the constructor's Context and reused, so every logged event from this
     * instance goes through the same AppEventsLogger.
     */
    private final AppEventsLogger logger;

    public FacebookLoggerImpl(Context context) {
        super(context);
        logger = AppEventsLogger.newLogger(context);

    }


    @Override
    public void logPurchase(int money, String item_id) {
        // Boolean.TRUE.equals makes a null Facebook flag count as off instead of failing on
        // unboxing.
        if (Boolean.TRUE.equals(AppDataManager.getInstance().getPaymentConfig().getFacebook_int())){
            Bundle data = new Bundle();
            // The int amount becomes a BigDecimal in ISO currency VND with an empty parameter
            // Bundle, so logPurchase(50000, ...) reports a purchase of 50000 VND.
            logger.logPurchase(BigDecimal.valueOf(money),
                    Currency.getInstance("VND"),
                    data
            );
        }
    }

    @Override
    public void logEvent(String eventType, Bundle bundle) {
        logger.logEvent(eventType, bundle);
    }

    @Override
    public void setUserProperty(String name, String value) {

    }

    @Override
    public void logCreatedCharacter() {
        Bundle params = new Bundle();
        params.putString("fb_registration_method", "vgp");
        // Facebook's standard registration event is sent with the method fixed to "vgp".
        logger.logEvent("fb_mobile_complete_registration", params);
    }

    @Override
    public void logSignUpSuccess(String method) {
        final Bundle map = new Bundle();
        // An empty Bundle is sent here, not the common parameters used by the "vt_" events.
        logger.logEvent("signup_success", map);
    }

    @Override
    public void logStartTutorial() {
        // This and the other "vt_" events below take their parameters from the superclass's
        // getCommonParamBundle, called once per event.
        logger.logEvent("vt_tutorial_begin", getCommonParamBundle());
    }

    @Override
    public void logEndTutorial() {
        logger.logEvent("vt_tutorial_end", getCommonParamBundle());
    }

    @Override
    public void logDownloadResourcePercent(int percent) {
        // The name follows the same pattern as the AppsFlyer logger, so 25 becomes
        // "vt_resource_download_25".
        logger.logEvent(String.format("%s_%s", "vt_resource_download", percent), getCommonParamBundle());
    }

    @Override
    public void logStartDownloadResource() {
        logger.logEvent("vt_resource_download_begin", getCommonParamBundle());
    }

    @Override
    public void logStartExtractResource() {
        logger.logEvent("vt_resource_extract_begin", getCommonParamBundle());
    }

    @Override
    public void logExtractResourceSuccess() {
        logger.logEvent("vt_resource_extract_success", getCommonParamBundle());
    }

    @Override
    public void logExtractResourceFail() {
        logger.logEvent("vt_resource_extract_failed", getCommonParamBundle());
    }

    @Override
    public void logLoginButtonClick(String button) {
        // The button string becomes the event name, so the caller picks the event.
        logger.logEvent(button, getCommonParamBundle());
    }

    @Override
    public void logRegisterButtonClick() {
        logger.logEvent("vt_button_register_click", getCommonParamBundle());
    }

    @Override
    public void logDownloadResourceSuccess() {
        logger.logEvent("vt_resource_download_success", getCommonParamBundle());
    }

    @Override
    public void logDownloadResourceFail() {
        logger.logEvent("vt_resource_download_failed", getCommonParamBundle());
    }

    @Override
    public void logOpenLoginScreen() {
        logger.logEvent("vt_form_login_open", getCommonParamBundle());
    }

    @Override
    public void logOpenPaymentScreen() {
        logger.logEvent("vt_form_payment_open", getCommonParamBundle());
    }

    @Override
    public void logLoginSuccess(String method) {
        logger.logEvent("login_success", getCommonParamBundle());
    }

    @Override
    public void logSDKStart() {
        logger.logEvent("vt_sdk_start", getCommonParamBundle());
    }

    @Override
    public void logSDKLoadSuccess() {
        logger.logEvent("vt_sdk_load_success", getCommonParamBundle());
    }

    @Override
    public void logSDKLoadBegin() {
        logger.logEvent("vt_sdk_load_begin", getCommonParamBundle());
    }

    @Override
    public void logSDKLoadFailed() {
        logger.logEvent("vt_sdk_load_failed", getCommonParamBundle());
    }

    @Override
    public void logLevelUp(long level) {
        final Bundle map = new Bundle();
        // The level is sent as text rather than a number, so logLevelUp(12) puts fb_level "12"
        // into "fb_mobile_level_achieved".
        map.putString("fb_level", "" + level);
        logger.logEvent("fb_mobile_level_achieved", map);
    }

    @Override
    public void logUnlockAchievement(int level) {
        final Bundle map = new Bundle();
        // The description adds a "Vip " prefix to the number. For example, logUnlockAchievement(3)
        // sends fb_description "Vip 3", then a second event "fb_mobile_achievement_unlocked_3"
        // with no parameters.
        map.putString("fb_description", "Vip " + level);
        logger.logEvent("fb_mobile_achievement_unlocked", map);
        logger.logEvent("fb_mobile_achievement_unlocked_" + level, null);
    }

    @Override
    public void logUserHadPurchase() {
        Bundle profileParams = new Bundle();
        profileParams.putString("PU", "Android");
        // Sets the user property PU to "Android" through an asynchronous Graph request. The
        // callback runs when the request completes and only writes a log line, whatever the
        // response holds.
        AppEventsLogger.updateUserProperties(profileParams, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.e("debug","good");
            }
        });
    }


    @Override
    public void logStartCheckGameVersionClient() {
        logger.logEvent("vt_game_version_client_check_begin", getCommonParamBundle());
    }

    @Override
    public void logCheckGameVersionClientFail() {
        logger.logEvent("vt_game_version_client_check_failed", getCommonParamBundle());
    }

    @Override
    public void logCheckGameVersionClientSuccess() {
        logger.logEvent("vt_game_version_client_check_success", getCommonParamBundle());
    }

    @Override
    public void logStartGetServerConfig() {
        logger.logEvent("vt_game_server_config_begin", getCommonParamBundle());
    }

    @Override
    public void logGetServerConfigFail() {
        logger.logEvent("vt_game_server_config_failed", getCommonParamBundle());
    }

    @Override
    public void logGetServerConfigSuccess() {
        logger.logEvent("vt_game_server_config_success", getCommonParamBundle());
    }

    @Override
    public void logStartGetGameServerList() {
        logger.logEvent("vt_game_server_list_begin", getCommonParamBundle());
    }

    @Override
    public void logGetGameServerListFail() {
        logger.logEvent("vt_game_server_list_failed", getCommonParamBundle());
    }

    @Override
    public void logGetGameServerListSuccess() {
        logger.logEvent("vt_game_server_list_success", getCommonParamBundle());
    }

    @Override
    public void logJoinServer(String server_id, String character_id) {

    }
}
