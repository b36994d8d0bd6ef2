/*
 * A shared instance built from AppDataManager's context, so AppDataManager.init has to run before
 * the first getInstance; otherwise a null context is handed to all three trackers. Each public
 * method goes through track, which calls the matching method on the trackers in list order and
 * then passes a parameter map to LogServerImpl.log. logJoinServer is the exception: it updates the
 * shared ids and notifies only the trackers.
 */
package com.ralletix.sdk.tracking;

import android.content.Context;

import com.ralletix.sdk.data.AppDataManager;
import com.ralletix.sdk.data.remote.implement.LogServerImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * Hands each tracking call to the AppsFlyer, Facebook and Firebase trackers, and sends the event
 * to the log server under the name that the Firebase tracker gives it.
 */
public class VGPTracking {
    private static VGPTracking instance;
    /**
     * A fixed-size list from Arrays.asList, ordered AppsFlyer, Facebook, Firebase.
     */
    private final List<AVGPTracking> trackers;

    private VGPTracking(Context context) {
        trackers = Arrays.asList(new AppsFlyerLoggerImpl(context), new FacebookLoggerImpl(context),
                new FirebaseLoggerImpl(context));
    }

    public static synchronized VGPTracking getInstance() {
        if (instance == null) {
            instance = new VGPTracking(AppDataManager.getInstance().getContext());
        }
        return instance;
    }

    /**
     * For events without purchase data, both purchase fields are sent as null.
     */
    private void track(String event, Consumer<AVGPTracking> call) {
        track(event, null, null, call);
    }

    private void track(String event, String itemId, String value, Consumer<AVGPTracking> call) {
        for (AVGPTracking tracker : trackers) {
            // An exception from one tracker skips the remaining trackers and the log server call.
            call.accept(tracker);
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("event", event);
        // For non-purchase events these keys stay in the map with null values.
        parameters.put("purchase_item_id", itemId);
        parameters.put("purchase_value", value);
        LogServerImpl.log(parameters);
    }

    public void logSDKStart() {
        track("vt_sdk_start", AVGPTracking::logSDKStart);
    }

    public void logJoinServer(String server_id, String character_id) {
        // Set first, so the common parameters of this event and of every later one carry the
        // server and character.
        LogServerImpl.Params.server_id = server_id;
        LogServerImpl.Params.character_id = character_id;
        // No log server entry is sent for joining a server.
        for (AVGPTracking tracker : trackers) {
            tracker.logJoinServer(server_id, character_id);
        }
    }

    public void logCreatedCharacter() {
        track("sign_up", AVGPTracking::logCreatedCharacter);
    }

    public void logLevelUp(long level) {
        track("level_up", tracker -> tracker.logLevelUp(level));
    }

    public void logStartGetGameServerList() {
        track("vt_game_server_list_begin", AVGPTracking::logStartGetGameServerList);
    }

    public void logGetGameServerListSuccess() {
        track("vt_game_server_list_success", AVGPTracking::logGetGameServerListSuccess);
    }

    public void logStartDownloadResource() {
        track("vt_resource_download_begin", AVGPTracking::logStartDownloadResource);
    }

    public void logDownloadResourceSuccess() {
        track("vt_resource_download_success", AVGPTracking::logDownloadResourceSuccess);
    }

    public void logStartCheckGameVersionClient() {
        track("vt_game_version_client_check_begin", AVGPTracking::logStartCheckGameVersionClient);
    }

    public void logCheckGameVersionClientSuccess() {
        track("vt_game_version_client_check_success", AVGPTracking::logCheckGameVersionClientSuccess);
    }

    public void logOpenPaymentScreen() {
        track("vt_form_payment_open", AVGPTracking::logOpenPaymentScreen);
    }

    public void logPurchase(int price, String item_id) {
        // The price goes to the log server as decimal text, so 50 gives "50", alongside item_id.
        track("purchase", item_id, String.valueOf(price), tracker -> tracker.logPurchase(price, item_id));
    }
}
