/*
 * Forwards the SDK's tracking callbacks to Firebase Analytics through the instance obtained in the
 * constructor. Purchases go out as Firebase's "purchase" event only when the Firebase flag in the
 * payment configuration is TRUE. Registration, level and achievement map to Firebase's "sign_up",
 * "level_up" and "unlock_achievement" events. The "vt_" funnel events carry the superclass's
 * common parameter Bundle, and setUserProperty and logUserHadPurchase write user properties
 * instead of events.
 */
package com.ralletix.sdk.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralletix.sdk.data.AppDataManager;

public class FirebaseLoggerImpl extends AVGPTracking {

    /**
     * Fetched once in the constructor and used for every Firebase call in this class.
     */
    private final FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseLoggerImpl(Context context) {
        super(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);


    }


    @Override
    public void logPurchase(int price, String item_id) {
        // A null Firebase flag counts as off because Boolean.TRUE.equals is used instead of
        // unboxing.
        if (Boolean.TRUE.equals(AppDataManager.getInstance().getPaymentConfig().getFirebase_int())){
            Bundle bundle = new Bundle();
            // The int is stored as a double under "value" with "currency" VND, so
            // logPurchase(50000, ...) sends value 50000.0.
            bundle.putDouble("value", price);
            bundle.putString("currency", "VND");
            mFirebaseAnalytics.logEvent("purchase", bundle);
        }
    }

    @Override
    public void logEvent(String eventType, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventType, bundle);
    }

    @Override
    public void setUserProperty(String property, String value) {
        // Passes straight through to Firebase, so the rules for property names and values are
        // Firebase's own.
        mFirebaseAnalytics.setUserProperty(property, value);
    }

    @Override
    public void logCreatedCharacter() {
        Bundle bundle = new Bundle();
        // Registration is reported as Firebase's "sign_up" with sign_up_method fixed to "vgp".
        bundle.putString("sign_up_method", "vgp");
        mFirebaseAnalytics.logEvent("sign_up", bundle);
    }

    @Override
    public void logSignUpSuccess(final String method) {
        final Bundle map = new Bundle();
        mFirebaseAnalytics.logEvent("signup_success", map);
    }


    @Override
    public void logStartTutorial() {
        // This and the other "vt_" events below take their parameters from the superclass's
        // getCommonParamBundle, called once per event.
        mFirebaseAnalytics.logEvent("vt_tutorial_begin", getCommonParamBundle());
    }

    @Override
    public void logEndTutorial() {
        mFirebaseAnalytics.logEvent("vt_tutorial_end", getCommonParamBundle());
    }

    @Override
    public void logDownloadResourcePercent(int percent) {
        // The percent is appended to the name, so 25 yields the event "vt_resource_download_25".
        mFirebaseAnalytics.logEvent(String.format("%s_%s", "vt_resource_download", percent), getCommonParamBundle());
    }

    @Override
    public void logStartDownloadResource() {
        mFirebaseAnalytics.logEvent("vt_resource_download_begin", getCommonParamBundle());
    }

    @Override
    public void logStartExtractResource() {
        mFirebaseAnalytics.logEvent("vt_resource_extract_begin", getCommonParamBundle());
    }

    @Override
    public void logExtractResourceSuccess() {
        mFirebaseAnalytics.logEvent("vt_resource_extract_success", getCommonParamBundle());
    }

    @Override
    public void logExtractResourceFail() {
        mFirebaseAnalytics.logEvent("vt_resource_extract_failed", getCommonParamBundle());
    }

    @Override
    public void logLoginButtonClick(String button) {
        // The caller's string is used directly as the event name.
        mFirebaseAnalytics.logEvent(button, getCommonParamBundle());
    }

    @Override
    public void logRegisterButtonClick() {
        mFirebaseAnalytics.logEvent("vt_button_register_click", getCommonParamBundle());
    }

    @Override
    public void logDownloadResourceSuccess() {
        mFirebaseAnalytics.logEvent("vt_resource_download_success", getCommonParamBundle());
    }

    @Override
    public void logDownloadResourceFail() {
        mFirebaseAnalytics.logEvent("vt_resource_download_failed", getCommonParamBundle());
    }

    @Override
    public void logOpenLoginScreen() {
        mFirebaseAnalytics.logEvent("vt_form_login_open", getCommonParamBundle());
    }

    @Override
    public void logOpenPaymentScreen() {
        mFirebaseAnalytics.logEvent("vt_form_payment_open", getCommonParamBundle());
    }

    @Override
    public void logLoginSuccess(String method) {
        mFirebaseAnalytics.logEvent("login_success", getCommonParamBundle());
    }

    @Override
    public void logSDKStart() {
        mFirebaseAnalytics.logEvent("vt_sdk_start", getCommonParamBundle());
    }

    @Override
    public void logSDKLoadSuccess() {
        mFirebaseAnalytics.logEvent("vt_sdk_load_success", getCommonParamBundle());
    }

    @Override
    public void logSDKLoadBegin() {
        mFirebaseAnalytics.logEvent("vt_sdk_load_begin", getCommonParamBundle());
    }

    @Override
    public void logSDKLoadFailed() {
        mFirebaseAnalytics.logEvent("vt_sdk_load_failed", getCommonParamBundle());
    }

    @Override
    public void logLevelUp(long level) {
        final  Bundle map = new Bundle();
        // Unlike the Facebook logger, the level stays numeric, so logLevelUp(12) sends level 12 as
        // a long under "level_up".
        map.putLong("level", level);
        mFirebaseAnalytics.logEvent("level_up", map);
    }

    @Override
    public void logUnlockAchievement(int level) {
        final Bundle map = new Bundle();
        // achievement_id is the text "Vip " plus the number, for example "Vip 3". It is followed
        // by a second event with a null Bundle named "unlock_achievement_3".
        map.putString("achievement_id", "Vip " + level);
        mFirebaseAnalytics.logEvent("unlock_achievement", map);
        mFirebaseAnalytics.logEvent("unlock_achievement_" + level , null);
    }

    @Override
    public void logUserHadPurchase() {
        // Sets the user property PU to "Android", and repeated calls write the same value again.
        mFirebaseAnalytics.setUserProperty("PU", "Android");
    }

    @Override
    public void logStartCheckGameVersionClient() {
        mFirebaseAnalytics.logEvent("vt_game_version_client_check_begin", getCommonParamBundle());
    }

    @Override
    public void logCheckGameVersionClientFail() {
        mFirebaseAnalytics.logEvent("vt_game_version_client_check_failed", getCommonParamBundle());
    }

    @Override
    public void logCheckGameVersionClientSuccess() {
        mFirebaseAnalytics.logEvent("vt_game_version_client_check_success", getCommonParamBundle());
    }

    @Override
    public void logStartGetServerConfig() {
        mFirebaseAnalytics.logEvent("vt_game_server_config_begin", getCommonParamBundle());
    }

    @Override
    public void logGetServerConfigFail() {
        mFirebaseAnalytics.logEvent("vt_game_server_config_failed", getCommonParamBundle());
    }

    @Override
    public void logGetServerConfigSuccess() {
        mFirebaseAnalytics.logEvent("vt_game_server_config_success", getCommonParamBundle());
    }

    @Override
    public void logStartGetGameServerList() {
        mFirebaseAnalytics.logEvent("vt_game_server_list_begin", getCommonParamBundle());
    }

    @Override
    public void logGetGameServerListFail() {
        mFirebaseAnalytics.logEvent("vt_game_server_list_failed", getCommonParamBundle());
    }

    @Override
    public void logGetGameServerListSuccess() {
        mFirebaseAnalytics.logEvent("vt_game_server_list_success", getCommonParamBundle());
    }
    @Override
    public void logJoinServer(String server_id, String character_id) {

    }
}
