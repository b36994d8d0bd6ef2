/*
 * Bootstraps the SDK once per process: a lazily created singleton sets up the app data store,
 * starts AppsFlyer with an attribution listener, copies resource values into the static Constants
 * and LogServerImpl.Params fields, configures Adjust and creates the notification channel. The
 * steps share state only through those static fields and AppDataManager, so each step relies on
 * the ones before it having filled them in. Attribution results that arrive later overwrite the
 * media source and campaign in all three places.
 */
package com.ralletix.sdk.initializer;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ralletix.sdk.R;
import com.ralletix.sdk.data.AppDataManager;
import com.ralletix.sdk.data.remote.implement.LogServerImpl;
import com.ralletix.sdk.tracking.AVGPTracking;
import com.ralletix.sdk.tracking.VGPTracking;
import com.ralletix.sdk.ui.vgpsdkactivity.billing.VGPBillingRepository;
import com.ralletix.sdk.utils.Constants;
import com.ralletix.sdk.utils.DeviceUtils;
import com.ralletix.sdk.utils.Utils;
import com.ralletix.sdk.utils.billing.BillingDataSource;

import java.util.Map;

public class VGPInit {

    /**
     * Holds the billing data source and the repository built on it; the constructor reads the
     * context and in-app product list from AppDataManager, so it depends on AppDataManager having
     * been initialized by VGPInit.init.
     */
    public static class AppContainer {
        public BillingDataSource billingDataSource;
        public VGPBillingRepository vGPBillingRepository;

        public AppContainer() {
            billingDataSource = BillingDataSource.getInstance(
                    AppDataManager.getInstance().getContext(),
                    AppDataManager.getInstance().getPaymentConfig().getArrayIAP(),
                    VGPBillingRepository.SUBSCRIPTION_SKUS,
                    AppDataManager.getInstance().getPaymentConfig().getArrayIAP());
            // The repository wraps the same data source instance held in billingDataSource, so
            // both fields share one data source.
            vGPBillingRepository = new VGPBillingRepository(billingDataSource);
        }
    }

    private static VGPInit defaultInstance;
    public static AppContainer appContainer;
    private AppDataManager appDataManager;

    /**
     * Creates and initializes the singleton on the first call; later calls return the same
     * instance and ignore their argument. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static VGPInit getInstance(Application app) {
        if (defaultInstance == null) {
            synchronized (VGPInit.class) {
                if (defaultInstance == null) {
                    defaultInstance = new VGPInit();
                    defaultInstance.init(app);
                }
            }
        }
        return defaultInstance;
    }

    public void init(final Application app) {
        Utils.log("VGPSDK VERSION: 3.0.8");
        // The data store is set up first because initSDKConstant, createNotificationChannel and
        // the attribution listener all read or write through it.
        appDataManager = AppDataManager.getInstance();
        appDataManager.init(app);

        // AppsFlyer is initialized before initSDKConstant, which reads the AppsFlyer device ID
        // from it.
        initAppsflyer(app);
        initSDKConstant(app);
        // Adjust must follow initSDKConstant, which fills in the Adjust app token and environment
        // that initAdjust configures it with.
        initAdjust(app);
        VGPTracking.getInstance().logSDKStart();
        Utils.initServerSetting(null, null);
        createNotificationChannel(app);
    }

    private void initAppsflyer(Context app) {
        // Both success callbacks apply one rule: a present media_source or campaign replaces the
        // in-memory constant, is persisted and is copied into the log parameters, while an absent
        // key keeps the previous value. onConversionDataSuccess gets Object values and converts
        // them with toString; onAppOpenAttribution already gets strings.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                if (conversionData.get("media_source") != null) {
                    Constants.MEDIA_SOURCE = conversionData.get("media_source").toString();
                    // Persisting lets initSDKConstant restore the value on the next launch, before
                    // that launch's attribution result arrives.
                    AppDataManager.getInstance().storeString(Constants.MEDIA_SOURCE_KEY, Constants.MEDIA_SOURCE);
                    LogServerImpl.Params.media_source = Constants.MEDIA_SOURCE;
                }
                if (conversionData.get("campaign") != null) {
                    Constants.CAMPAIGN = conversionData.get("campaign").toString();
                    AppDataManager.getInstance().storeString(Constants.CAMPAIGN_KEY, Constants.CAMPAIGN);
                    LogServerImpl.Params.campaign_name = Constants.CAMPAIGN;
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                // Failures are only logged; stored attribution values stay as they were.
                Utils.log("error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                if (conversionData.get("media_source") != null) {
                    Constants.MEDIA_SOURCE = conversionData.get("media_source");
                    AppDataManager.getInstance().storeString(Constants.MEDIA_SOURCE_KEY, Constants.MEDIA_SOURCE);
                    LogServerImpl.Params.media_source = Constants.MEDIA_SOURCE;
                }

                if (conversionData.get("campaign") != null) {
                    Constants.CAMPAIGN = conversionData.get("campaign");
                    AppDataManager.getInstance().storeString(Constants.CAMPAIGN_KEY, Constants.CAMPAIGN);
                    LogServerImpl.Params.campaign_name = Constants.CAMPAIGN;
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Utils.log("error onAttributionFailure : " + errorMessage);
            }
        };

        String appsKey = "YOUR_APPSFLYER_DEV_KEY";
        AppsFlyerLib.getInstance().init(appsKey, conversionListener, app);
        AppsFlyerLib.getInstance().start(app);
    }

    /**
     * Reads the game's configuration from resources into Constants, restores attribution values
     * persisted by earlier launches, and seeds the static log parameters that LogServerImpl sends.
     */
    private void initSDKConstant(Context app) {
        Constants.GAME_ID = appDataManager.getResourceString(R.string.game_id);
        Constants.APP_TOKEN = appDataManager.getResourceString(R.string.app_token);
        Constants.LANG = appDataManager.getResourceString(R.string.vgp_sdk_language);
        Constants.ADJUST_APP_TOKEN = appDataManager.getResourceString(R.string.adjust_app_token);
        Constants.ADJUST_PURCHASE_TOKEN = appDataManager.getResourceString(R.string.adjust_pay_token);
        Constants.ADJUST_CHARACTER_CREATED = appDataManager.getResourceString(R.string.adjust_character_created);
        Constants.ADJUST_REGISTRATION = appDataManager.getResourceString(R.string.adjust_registration);
        Constants.ADJUST_LAUNCH_APP = appDataManager.getResourceString(R.string.adjust_launch_app);
        Constants.ADJUST_LEVEL_UP = appDataManager.parseLevel(R.array.adjust_level_up);
        Constants.ADJUST_ENVIRONMENT = appDataManager.getAdjustEnvironment(R.bool.adjust_development);
        Constants.SERVER_SETTING_HOST = appDataManager.getResourceString(R.string.vgp_sdk_server_setting_domain);
        Constants.APPSFLYER_ID = AppsFlyerLib.getInstance().getAppsFlyerUID(app);
        // Builds the settings URL from the host, the game ID and a fixed 6; for example, host
        // value H and game ID 42 give H/42/6/config.
        Constants.SERVER_SETTING_URL = String.format("%s/%s/%s/config", Constants.SERVER_SETTING_HOST, Constants.GAME_ID, 6);
        AVGPTracking.LAUNCH_TIME = System.currentTimeMillis();
        Constants.MEDIA_SOURCE = AppDataManager.getInstance().getString(Constants.MEDIA_SOURCE_KEY);
        Constants.CAMPAIGN = AppDataManager.getInstance().getString(Constants.CAMPAIGN_KEY);
        // The token is the one VGPMessagingService.onNewToken stored, so on a first launch it may
        // not be present yet.
        String firebaseToken = AppDataManager.getInstance().getString(Constants.FIREBASE_TOKEN);
        Utils.log(Constants.FIREBASE_TOKEN,firebaseToken);

        //log server
        LogServerImpl.Params.game_id = Constants.GAME_ID;
        // These are the persisted values restored above; the attribution listener replaces them if
        // a newer result arrives.
        LogServerImpl.Params.campaign_name = Constants.CAMPAIGN;
        LogServerImpl.Params.media_source = Constants.MEDIA_SOURCE;
        LogServerImpl.Params.device_id = DeviceUtils.getDeviceId(app);
        LogServerImpl.Params.device = DeviceUtils.getDeviceName();
        LogServerImpl.Params.os_version = Build.VERSION.RELEASE;
        LogServerImpl.Params.appsflyer_id = Constants.APPSFLYER_ID;
    }

    /**
     * Adjust receives resume and pause events only through the lifecycle callbacks registered
     * here, and registering them on the Application covers every activity.
     */
    private void initAdjust(Application app) {
        AdjustConfig adjustConfig = new AdjustConfig(app, Constants.ADJUST_APP_TOKEN, Constants.ADJUST_ENVIRONMENT);
        // Failed events are logged with their event token.
        adjustConfig.setOnEventTrackingFailedListener(adjustEventFailure -> Utils.log(Constants.ADJUST, "Invalid event token", adjustEventFailure.eventToken));
        Adjust.onCreate(adjustConfig);
        app.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Creates channel "1", the channel VGPMessagingService posts its notifications on. Channels
     * exist only from Android 8.0 (API 26), so older versions skip this, and the existence check
     * leaves an already created channel and its settings untouched.
     */
    private void createNotificationChannel(Context app) {
        String name = appDataManager.getResourceString(R.string.com_ralletix_information);

        NotificationManager notificationManager = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("1") == null) {
                NotificationChannel channel = new NotificationChannel(
                        "1",
                        name,
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Forwards activity resume and pause to Adjust for session tracking; the other lifecycle
     * callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        public void onActivityStarted(Activity activity) {

        }

        public void onActivityStopped(Activity activity) {

        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
