/*
 * Base class of the trackers. Each subclass gets a Context and implements every event method,
 * while this class builds the parameters common to all of them. The ids are read from
 * LogServerImpl.Params at call time, so values set later, such as server_id by logJoinServer,
 * appear in later events.
 */
package com.ralletix.sdk.tracking;

import android.content.Context;
import android.os.Bundle;

import com.ralletix.sdk.data.remote.implement.LogServerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * A tracker: each call sends its event to one analytics SDK.
 */
public abstract class AVGPTracking {
    /**
     * When the SDK started, in milliseconds since the epoch; set by VGPInit.
     */
    public static long LAUNCH_TIME;

    private final Context context;

    public AVGPTracking(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The ids that the SDK holds for the log server, and the seconds since the SDK started.
     */
    public Map<String, Object> getCommonParamHashMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("game_id", LogServerImpl.Params.game_id);
        map.put("vgp_id", LogServerImpl.Params.vgp_id);
        map.put("server_id", LogServerImpl.Params.server_id);
        map.put("character_id", LogServerImpl.Params.character_id);
        // Drops ids not yet set, such as vgp_id before any login, so neither the map nor the
        // bundle holds a null.
        map.values().removeIf(value -> value == null);
        // Whole seconds, truncated: a LAUNCH_TIME of 1,000,000 and a current time of 1,065,500
        // give 65. While LAUNCH_TIME is still 0, the value is seconds since the epoch.
        map.put("time_since_launch", (System.currentTimeMillis() - LAUNCH_TIME) / 1000);
        return map;
    }

    /**
     * The same parameters as getCommonParamHashMap, as text.
     */
    public Bundle getCommonParamBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : getCommonParamHashMap().entrySet()) {
            // Every value becomes text, so the Long 65 becomes "65".
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return bundle;
    }

    /**
     * Each method below reports one event to one tracker. VGPTracking calls the ones it exposes on
     * every tracker in turn.
     */
    public abstract void logPurchase(int price, String item_id);

    public abstract void logEvent(String eventType, Bundle bundle);

    public abstract void setUserProperty(String name, String value);

    public abstract void logCreatedCharacter();

    public abstract void logSignUpSuccess(String method);

    public abstract void logStartTutorial();

    public abstract void logEndTutorial();

    public abstract void logDownloadResourcePercent(int percent);

    public abstract void logStartDownloadResource();

    public abstract void logStartExtractResource();

    public abstract void logExtractResourceSuccess();

    public abstract void logExtractResourceFail();

    public abstract void logLoginButtonClick(String button);

    public abstract void logRegisterButtonClick();

    public abstract void logDownloadResourceSuccess();

    public abstract void logDownloadResourceFail();

    public abstract void logOpenLoginScreen();

    public abstract void logOpenPaymentScreen();

    public abstract void logLoginSuccess(String method);

    public abstract void logUserHadPurchase();

    public abstract void logSDKStart();

    public abstract void logSDKLoadSuccess();

    public abstract void logSDKLoadBegin();

    public abstract void logSDKLoadFailed();

    public abstract void logStartCheckGameVersionClient();

    public abstract void logCheckGameVersionClientFail();

    public abstract void logCheckGameVersionClientSuccess();

    public abstract void logStartGetServerConfig();

    public abstract void logGetServerConfigFail();

    public abstract void logGetServerConfigSuccess();

    public abstract void logStartGetGameServerList();

    public abstract void logGetGameServerListFail();

    public abstract void logGetGameServerListSuccess();

    public abstract void logLevelUp(long level);

    public abstract void logUnlockAchievement(int level);

    public abstract void logJoinServer(String server_id, String character_id);
}
