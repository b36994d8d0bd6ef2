/*
 * Checks what app start sets up: the configured constants, Adjust, the notification channel, the
 * fetched payment setting and the vt_sdk_start log. It then checks that a stored media source is
 * read back after a restart, and that a failed server-info request leaves Constants.API_URL as it
 * was.
 */
package com.ralletix.sdk.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.example.kiem.AppCase;
import com.nirvana.Start;
import com.ralletix.sdk.data.AppDataManager;
import com.ralletix.sdk.data.remote.implement.LogServerImpl;
import com.ralletix.sdk.utils.Constants;
import com.ralletix.sdk.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StartTest extends AppCase {

    @Test
    public void appStartLoadsTheConfigAndTheServerSetting() {
        // Waits for the payment setting, which comes from the backend after start, before reading
        // the other start-up results.
        until(() -> AppDataManager.getInstance().getPaymentConfig().getArrayIAP().length > 0);
        assertEquals("42", Constants.GAME_ID);
        assertEquals("http://127.0.0.1:18080/42/6/config", Constants.SERVER_SETTING_URL);
        assertEquals(Map.of(10, "lvl010", 20, "lvl020"), Constants.ADJUST_LEVEL_UP);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Constants.ADJUST_ENVIRONMENT);
        // API_URL ends up as the backend's own URL, taken from the server-info answer.
        assertEquals(backend.url(), Constants.API_URL);
        assertEquals(Boolean.TRUE, AppDataManager.getInstance().getPaymentConfig().getFirebase_int());
        assertNotNull(Constants.APPSFLYER_ID);
        assertTrue(Adjust.isEnabled());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("Thông tin", notifications.getNotificationChannel("1").getName());
        until(() -> backend.logs.stream().anyMatch(log -> "vt_sdk_start".equals(log.get("event"))));
        assertTrue(backend.logs.stream().anyMatch(log -> "vt_sdk_start".equals(log.get("event"))));
    }

    @Test
    public void storedAttributionIsReadBackAfterARestart() throws Exception {
        // The value is stored before the restart so that VGPLifeCycle.getInstance can read it into
        // both Constants.MEDIA_SOURCE and the log parameters.
        AppDataManager.getInstance().storeString(Constants.MEDIA_SOURCE_KEY, "fb_ads");
        Start.restartSdk();
        VGPLifeCycle.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("fb_ads", Constants.MEDIA_SOURCE);
        assertEquals("fb_ads", LogServerImpl.Params.media_source);
    }

    @Test
    public void missingServerInfoKeepsTheApiUrl() throws Exception {
        until(() -> Constants.API_URL.equals(backend.url()));
        // This path does not match the backend's "<id>/6/config" pattern, so the backend answers
        // 404 and the failure callback is expected to run.
        Constants.SERVER_SETTING_URL = backend.url() + "unknown/config";
        CountDownLatch failed = new CountDownLatch(1);
        // The first argument is null; only the second, the failure callback, matters here, and the
        // latch lets the test wait up to 10 seconds for it.
        Utils.initServerSetting(null, failed::countDown);
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        // The API_URL set at start survives the failed request.
        assertEquals(backend.url(), Constants.API_URL);
    }
}
