/*
 * Checks that calls on the MainAgent singleton reach the mocked AppsFlyer, Facebook and Firebase
 * SDKs with the expected event names and parameters, and that matching events reach the backend's
 * log list. setUp launches the app and makes each SDK's static getter return a Mockito mock. It
 * then clears the VGPTracking singleton by reflection so the trackers are rebuilt on those mocks,
 * and hands the agent a user. closeMocks releases the static mocks, which Mockito needs before the
 * same classes can be mocked statically again in the next test. The tests also share static state
 * in LogServerImpl.Params, AVGPTracking.LAUNCH_TIME and AppDataManager.
 */
package com.example.kiem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.nirvana.Start;
import com.nirvana.channelagent.Accessor;
import com.nirvana.channelagent.MaiRequest;
import com.nirvana.channelagent.UserInfo;
import com.ralletix.sdk.data.AppDataManager;
import com.ralletix.sdk.data.model.PaymentConfig;
import com.ralletix.sdk.data.remote.implement.LogServerImpl;
import com.ralletix.sdk.tracking.AVGPTracking;
import com.ralletix.sdk.tracking.AppsFlyerLoggerImpl;
import com.ralletix.sdk.tracking.FirebaseLoggerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The engine's events, through MainAgent and VGPTracking, as each tracker's SDK receives them.
 */
public class TrackingTest extends AppCase {
    /**
     * JUnit 4 builds a new instance for each test, so these mocks start every test with no
     * recorded calls and the single-call checks in verifyStep hold per test.
     */
    private final AppsFlyerLib appsFlyer = mock(AppsFlyerLib.class);
    private final AppEventsLogger facebook = mock(AppEventsLogger.class);
    private final FirebaseAnalytics firebase = mock(FirebaseAnalytics.class);
    private MockedStatic<AppsFlyerLib> appsFlyerLib;
    private MockedStatic<AppEventsLogger> facebookLogger;
    private MockedStatic<FirebaseAnalytics> firebaseAnalytics;
    private MainAgent agent;

    @Before
    public void setUp() throws Exception {
        // The launch runs before the static mocks exist, so anything it does reaches the real SDK
        // classes; only trackers built after the reset below see the mocks.
        Start.launch();
        agent = (MainAgent) Accessor.Singleton();
        appsFlyerLib = mockStatic(AppsFlyerLib.class);
        // Mockito's static mocks apply only on the thread that created them, so SDK lookups made
        // on other threads are not redirected.
        appsFlyerLib.when(AppsFlyerLib::getInstance).thenReturn(appsFlyer);
        facebookLogger = mockStatic(AppEventsLogger.class);
        facebookLogger.when(() -> AppEventsLogger.newLogger(any())).thenReturn(facebook);
        firebaseAnalytics = mockStatic(FirebaseAnalytics.class);
        firebaseAnalytics.when(() -> FirebaseAnalytics.getInstance(any())).thenReturn(firebase);
        // the trackers are made anew, on the mocked SDKs
        Field tracking = Class.forName("com.ralletix.sdk.tracking.VGPTracking").getDeclaredField("instance");
        tracking.setAccessible(true);
        tracking.set(null, null);
        // These numbers are read back later: 3 as server_id "3", 777 as character_id "777", and 12
        // as the level sent with LevelUp.
        agent.OnUserInfoGet(new UserInfo(3, 777, 12));
    }

    @After
    public void closeMocks() {
        appsFlyerLib.close();
        facebookLogger.close();
        firebaseAnalytics.close();
    }

    /**
     * A plain verify expects exactly one call, so each tracker may log a given event only once per
     * test; the parameters are not checked here.
     */
    private void verifyStep(String event) {
        verify(appsFlyer).logEvent(any(), eq(event), anyMap());
        verify(facebook).logEvent(eq(event), any(Bundle.class));
        verify(firebase).logEvent(eq(event), any(Bundle.class));
    }

    @Test
    public void roleEvents() {
        agent.OnBehaviourTrigger("RoleLogin");
        // RoleLogin copies the user given in setUp into the static log parameters as strings.
        assertEquals("3", LogServerImpl.Params.server_id);
        assertEquals("777", LogServerImpl.Params.character_id);

        agent.OnBehaviourTrigger("CreateRole");
        // Each SDK gets the same registration method, "vgp", under its own event and key names.
        verify(appsFlyer).logEvent(any(), eq("af_complete_registration"), eq(Map.of("af_registration_method", "vgp")));
        verify(facebook).logEvent(eq("fb_mobile_complete_registration"), argThat(b -> "vgp".equals(b.getString("fb_registration_method"))));
        verify(firebase).logEvent(eq("sign_up"), argThat(b -> "vgp".equals(b.getString("sign_up_method"))));

        agent.OnBehaviourTrigger("LevelUp");
        // The level's type differs per SDK: AppsFlyer must get the Long 12L, since an Integer 12
        // would not equal it inside the map, Facebook gets the string "12" and Firebase a long.
        verify(appsFlyer).logEvent(any(), eq("af_level_achieved"), eq(Map.of("af_level", 12L)));
        verify(facebook).logEvent(eq("fb_mobile_level_achieved"), argThat(b -> "12".equals(b.getString("fb_level"))));
        verify(firebase).logEvent(eq("level_up"), argThat(b -> b.getLong("level") == 12));

        agent.OnBehaviourTrigger("SelectServer");
        verifyStep("vt_game_server_list_begin");
        // the log posts run in parallel: wait for all three
        Set<String> events = Set.of("sign_up", "level_up", "vt_game_server_list_begin");
        // The assertion repeats the condition so that the test fails if it still does not hold
        // when until returns.
        until(() -> loggedForServer3().containsAll(events));
        assertTrue(loggedForServer3().containsAll(events));
    }

    private Set<String> loggedForServer3() {
        // Every posted log must carry server_id, since a missing key gives null here and the
        // equals call would throw.
        return backend.logs.stream().filter(log -> log.get("server_id").equals("3"))
                .map(log -> log.get("event")).collect(Collectors.toSet());
    }

    @Test
    public void stepEvents() {
        // Map.of has no fixed iteration order, which is harmless because each step is verified
        // right after its own call; all six events are distinct, so the single-call check in
        // verifyStep holds.
        Map<String, String> steps = Map.of("StartGetGameServerList", "vt_game_server_list_begin",
                "StartDownloadRes", "vt_resource_download_begin",
                "StartCheckGameVersion", "vt_game_version_client_check_begin",
                "DownloadResSucess", "vt_resource_download_success",
                "GetGameServerListSuccess", "vt_game_server_list_success",
                "CheckGameVersionClientSuccess", "vt_game_version_client_check_success");
        steps.forEach((key, event) -> {
            agent.FacebookActive(key);
            verifyStep(event);
        });
    }

    @Test
    public void purchasesAreLoggedByTheTrackersWhoseFlagIsTrue() {
        // Gson reads this JSON with unquoted keys; firebase_int is left out, so AppsFlyer is the
        // only tracker whose flag is true.
        AppDataManager.getInstance().setPaymentConfig(new Gson().fromJson(
                "{arrayIAP: [], appsflyer_int: true, facebook_int: false}", PaymentConfig.class));
        agent.Mai(new MaiRequest("a_b_1_3_6", 50));
        agent.FacebookActive("zhigou#3#6");
        // The request of 50 is expected to reach AppsFlyer as revenue 5000 in VND once
        // FacebookActive reports the purchase.
        verify(appsFlyer).logEvent(any(), eq("af_purchase"), eq(Map.of("af_revenue", 5000, "af_currency", "VND")));
        agent.Mai(new MaiRequest("order_9", 20));
        agent.FacebookActive("recharge#20");
        verify(appsFlyer, times(2)).logEvent(any(), eq("af_purchase"), anyMap());
        agent.FacebookActive("recharge#99");
        verify(appsFlyer, times(2)).logEvent(any(), eq("af_purchase"), anyMap());
        // With facebook_int false and firebase_int unset, neither of the other trackers logs a
        // purchase.
        verify(facebook, never()).logPurchase(any(BigDecimal.class), any(), any());
        verify(firebase, never()).logEvent(eq("purchase"), any());

        // A default PaymentConfig replaces the one above, and AppsFlyer is then expected to log no
        // further purchase.
        AppDataManager.getInstance().setPaymentConfig(new PaymentConfig());
        agent.FacebookActive("recharge#20");
        verify(appsFlyer, times(2)).logEvent(any(), eq("af_purchase"), anyMap());
        // The backend's log is counted apart from the tracker mocks: of the four purchase reports
        // in this test, three are expected as purchase entries, two of them with the item id
        // asserted below.
        until(() -> backend.logs.stream().filter(log -> log.get("event").equals("purchase")).count() == 3);
        assertEquals(2, backend.logs.stream().filter(log -> log.get("purchase_item_id").equals("gold.thanh.van.kiem.2000")).count());
    }

    @Test
    public void commonParameters() {
        agent.OnBehaviourTrigger("RoleLogin");
        LogServerImpl.Params.vgp_id = "1001";
        // A launch time 5000 ms back gives time_since_launch 5, so the checks must run within a
        // second, or it would read 6.
        AVGPTracking.LAUNCH_TIME = System.currentTimeMillis() - 5000;
        AVGPTracking tracker = new FirebaseLoggerImpl(RuntimeEnvironment.getApplication());
        // game_id "42" comes from the app configuration; every value is a string except
        // time_since_launch, a Long.
        assertEquals(Map.of("game_id", "42", "vgp_id", "1001", "server_id", "3", "character_id", "777",
                "time_since_launch", 5L), tracker.getCommonParamHashMap());
        // The Bundle form carries the same values as strings, so the 5 reads back as "5".
        Bundle bundle = tracker.getCommonParamBundle();
        assertEquals("777", bundle.getString("character_id"));
        assertEquals("5", bundle.getString("time_since_launch"));
        // A key with a null value must still reach AppsFlyer; Collections.singletonMap is used
        // because Map.of rejects null values. The expected map holds only campaign, so this call
        // adds no common parameters.
        Bundle unset = new Bundle();
        unset.putString("campaign", null);
        new AppsFlyerLoggerImpl(RuntimeEnvironment.getApplication()).logEvent("vt_custom", unset);
        verify(appsFlyer).logEvent(any(), eq("vt_custom"), eq(Collections.singletonMap("campaign", null)));

        // Clearing the user info drops vgp_id, server_id and character_id, while game_id and
        // time_since_launch remain.
        LogServerImpl.Params.clearUserInfo();
        assertEquals(Map.of("game_id", "42", "time_since_launch", 5L), tracker.getCommonParamHashMap());
    }
}
