/*
 * Forwards the SDK's tracking callbacks to AppsFlyer through the AppsFlyerLib singleton, using the
 * Context held by the superclass. Most callbacks become a single logEvent call. Purchases are sent
 * only when the AppsFlyer flag in AppDataManager's payment configuration is TRUE, while the other
 * callbacks send without a check. Funnel events such as SDK loading, resource download and
 * extraction, version checks, server config and server list use fixed "vt_" names and carry the
 * superclass's common parameter map. Registration, level and achievement events use AppsFlyer's
 * "af_" names with small maps built per call, and no method keeps state between calls.
 */
package com.ralletix.sdk.tracking;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.ralletix.sdk.data.AppDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The constructor only passes the Context up, and each send goes through
 * AppsFlyerLib.getInstance() rather than a stored field.
 */
public class AppsFlyerLoggerImpl extends AVGPTracking {
    public AppsFlyerLoggerImpl(Context context) {
        super(context);
    }




    @Override
    public void logPurchase(int price, String item_id) {
        // Boolean.TRUE.equals treats a null flag the same as false, so a configuration without the
        // AppsFlyer setting suppresses the purchase instead of throwing while unboxing.
        if (Boolean.TRUE.equals(AppDataManager.getInstance().getPaymentConfig().getAppsflyer_int())){
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The price goes in as an Integer and the currency is fixed to VND, so
            // logPurchase(50000, ...) sends "af_purchase" with af_revenue 50000 and af_currency
            // "VND".
            eventValue.put("af_revenue", price);
            eventValue.put("af_currency", "VND");
            AppsFlyerLib.getInstance().logEvent(getContext(), "af_purchase", eventValue);
        }
    }

    @Override
    public void logEvent(String eventType, Bundle bundle) {
        // Every bundle value is stored in its toString form, so numbers arrive as text, and a null
        // value stays null. A null bundle still logs the event, with an empty map.
        final Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String k : bundle.keySet()) {
                map.put(k, Objects.toString(bundle.get(k), null));
            }
        }
        AppsFlyerLib.getInstance().logEvent(getContext(), eventType, map);
    }


    @Override
    public void setUserProperty(String name, String value) {

    }

    @Override
    public void logCreatedCharacter() {
        final Map<String, Object> map = new HashMap<>();
        // The registration method is the constant "vgp" rather than anything passed in.
        map.put("af_registration_method", "vgp");
        AppsFlyerLib.getInstance().logEvent(getContext(), "af_complete_registration", map);


    }

    @Override
    public void logSignUpSuccess(String method) {
        // The event carries an empty map rather than the common parameters that the "vt_" events
        // attach.
        final HashMap<String, Object> map = new HashMap<>();
        AppsFlyerLib.getInstance().logEvent(getContext(), "signup_success", map);
    }


    @Override
    public void logStartTutorial() {
        // This and the other "vt_" funnel events below call the superclass's getCommonParamHashMap
        // anew for each event to get their parameters.
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_tutorial_begin", getCommonParamHashMap());
    }

    @Override
    public void logEndTutorial() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_tutorial_end", getCommonParamHashMap());
    }

    @Override
    public void logDownloadResourcePercent(int percent) {
        // The percent is appended to the name, so logDownloadResourcePercent(25) sends
        // "vt_resource_download_25" and each distinct percent becomes its own event name.
        AppsFlyerLib.getInstance().logEvent(getContext(), String.format("%s_%s", "vt_resource_download", percent), getCommonParamHashMap());
    }

    @Override
    public void logStartDownloadResource() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_resource_download_begin", getCommonParamHashMap());
    }

    @Override
    public void logStartExtractResource() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_resource_extract_begin", getCommonParamHashMap());
    }

    @Override
    public void logExtractResourceSuccess() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_resource_extract_success", getCommonParamHashMap());
    }

    @Override
    public void logExtractResourceFail() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_resource_extract_failed", getCommonParamHashMap());
    }

    @Override
    public void logLoginButtonClick(String button) {
        // The caller-supplied string is used as the event name itself, so the caller decides which
        // event is logged.
        AppsFlyerLib.getInstance().logEvent(getContext(), button, getCommonParamHashMap());
    }

    @Override
    public void logRegisterButtonClick() {
        AppsFlyerLib.getInstance().logEvent(getContext(),"vt_button_register_click", getCommonParamHashMap());
    }

    @Override
    public void logDownloadResourceSuccess() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_resource_download_success", getCommonParamHashMap());
    }

    @Override
    public void logDownloadResourceFail() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_resource_download_failed", getCommonParamHashMap());
    }

    @Override
    public void logOpenLoginScreen() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_form_login_open", getCommonParamHashMap());
    }

    @Override
    public void logOpenPaymentScreen() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_form_payment_open", getCommonParamHashMap());
    }

    @Override
    public void logLoginSuccess(String method) {
        // Unlike signup_success, this event carries the common parameters.
        AppsFlyerLib.getInstance().logEvent(getContext(), "login_success", getCommonParamHashMap());
    }

    @Override
    public void logUserHadPurchase() {

    }

    @Override
    public void logSDKStart() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_sdk_start", getCommonParamHashMap());
    }

    @Override
    public void logSDKLoadSuccess() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_sdk_load_success", getCommonParamHashMap());
    }

    @Override
    public void logSDKLoadBegin() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_sdk_load_begin", getCommonParamHashMap());
    }

    @Override
    public void logSDKLoadFailed() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_sdk_load_failed", getCommonParamHashMap());
    }

    @Override
    public void logStartCheckGameVersionClient() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_game_version_client_check_begin", getCommonParamHashMap());
    }

    @Override
    public void logCheckGameVersionClientFail() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_game_version_client_check_failed", getCommonParamHashMap());
    }

    @Override
    public void logCheckGameVersionClientSuccess() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_game_version_client_check_success", getCommonParamHashMap());
    }

    @Override
    public void logStartGetServerConfig() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_game_server_config_begin", getCommonParamHashMap());
    }

    @Override
    public void logGetServerConfigFail() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_game_server_config_failed", getCommonParamHashMap());
    }

    @Override
    public void logGetServerConfigSuccess() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_game_server_config_success", getCommonParamHashMap());
    }

    @Override
    public void logStartGetGameServerList() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_game_server_list_begin", getCommonParamHashMap());
    }

    @Override
    public void logGetGameServerListFail() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_game_server_list_failed", getCommonParamHashMap());
    }

    @Override
    public void logGetGameServerListSuccess() {
        AppsFlyerLib.getInstance().logEvent(getContext(), "vt_game_server_list_success", getCommonParamHashMap());
    }

    @Override
    public void logLevelUp(long level) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The level is stored as a Long, so logLevelUp(12) sends "af_level_achieved" with af_level
        // 12.
        eventValue.put("af_level", level);

        AppsFlyerLib.getInstance().logEvent(getContext(), "af_level_achieved", eventValue);
    }

    @Override
    public void logUnlockAchievement(int level) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Two events go out per unlock: the generic one carrying the number as af_achievement_id,
        // then a per-number event with a null value map. For example, logUnlockAchievement(3)
        // sends "af_achievement_unlocked" with af_achievement_id 3, followed by
        // "af_achievement_unlocked_3".
        eventValue.put("af_achievement_id", level);

        AppsFlyerLib.getInstance().logEvent(getContext(), "af_achievement_unlocked", eventValue);
        AppsFlyerLib.getInstance().logEvent(getContext(), "af_achievement_unlocked_" + level, null);
    }

    @Override
    public void logJoinServer(String server_id, String character_id) {

    }
}
