/*
 * Runs ServerAPIImpl's calls against the backend server and checks both the parsed responses and
 * what the server stored. It also checks LogServerImpl's log post and the toast that
 * ErrorCatchInterceptor shows when a connection fails. Each call is completed with blockingGet, so
 * every assertion runs only after its response is parsed. setUp waits until Constants.API_URL
 * equals the backend's URL before any call is made.
 */
package com.ralletix.sdk.data.remote.implement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.example.kiem.AppCase;
import com.ralletix.sdk.data.ErrorCatchInterceptor;
import com.ralletix.sdk.data.model.PaymentConfig;
import com.ralletix.sdk.data.model.User;
import com.ralletix.sdk.data.model.api.response.APIResponse;
import com.ralletix.sdk.data.model.api.response.LoginResponse;
import com.ralletix.sdk.utils.Constants;
import com.nirvana.Start;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ServerAPIImplTest extends AppCase {
    private final ServerAPIImpl api = new ServerAPIImpl();

    @Before
    public void setUp() {
        until(() -> Constants.API_URL.equals(backend.url()));
    }

    @Test
    public void callsReachTheBackendAndAreParsed() {
        // The backend answers any path of the form "<id>/6/config" with its own URL as api_url, so
        // the server info must point back at it.
        assertEquals(backend.url(), api.getServerInfo(Constants.SERVER_SETTING_URL).blockingGet().getApi_url());
        // The e-mail and the four trailing nulls are accepted, since the backend requires only a
        // user name and a password.
        User registered = api.register("tuan", "pw", "tuan@mail.example", "dev", null, null, null, null).blockingGet().getData();
        assertEquals("tuan", registered.getUsername());
        // Registering a user name that is taken gives code 3, whatever the password.
        assertEquals(3, api.register("tuan", "other", null, "dev", null, null, null, null).blockingGet().getCode());

        LoginResponse login = api.login("tuan", "pw", "dev", null, null, null, null).blockingGet();
        assertTrue(login.isSuccess());
        assertEquals(registered.getId(), login.getData().getId());
        // Every sign-in issues a fresh random token, so login returns the same account id under a
        // token different from the one given at registration.
        assertNotEquals(registered.getUser_token(), login.getData().getUser_token());
        LoginResponse refused = api.login("tuan", "bad", "dev", null, null, null, null).blockingGet();
        assertEquals(1, refused.getCode());
        // A failed answer carries only code and message, so data parses to null.
        assertNull(refused.getData());

        String token = login.getData().getUser_token();
        assertEquals(registered.getId(), api.tokenLogin(token, "dev", null, null, null, null).blockingGet().getData().getId());
        // An unknown token gives code 2 both for token login and for fetching the user info.
        assertEquals(2, api.tokenLogin("unknown", "dev", null, null, null, null).blockingGet().getCode());
        assertEquals(2, api.getUserInfo("unknown").blockingGet().getCode());
        assertTrue(api.updatePassword(token, "pw", "pw2", "dev").blockingGet().isSuccess());
        // The first change set the password to pw2, so repeating it with the old pw fails with
        // code 1.
        assertEquals(1, api.updatePassword(token, "pw", "pw3", "dev").blockingGet().getCode());

        PaymentConfig config = api.getPaymentSetting("com.example.kiem").blockingGet().getData();
        assertEquals(Boolean.TRUE, config.getFacebook_int());
        assertTrue(config.getArrayIAP().length > 0);

        // The receipt type is sent as the number 1 and kept by the backend as the form string "1";
        // the backend adds account_id from the token's account.
        APIResponse paid = api.payByIAP(token, "3", "777", "a_b_1_3_6", "skvp.tvk.5000", 1, "{receipt}").blockingGet();
        assertTrue(paid.isSuccess());
        Map<String, String> order = backend.orders.get(0);
        assertArrayEquals(new String[]{"3", "777", "a_b_1_3_6", "skvp.tvk.5000", "1", "{receipt}", String.valueOf(registered.getId())},
                new String[]{order.get("server_id"), order.get("character_id"), order.get("partner_token"), order.get("item_id"),
                        order.get("receipt_type"), order.get("receipt_data"), order.get("account_id")});
        // A second payment with the same partner token is refused with code 4.
        assertEquals(4, api.payByIAP(token, "3", "777", "a_b_1_3_6", "skvp.tvk.5000", 1, "{receipt}").blockingGet().getCode());
    }

    @Test
    public void logPostsEveryField() {
        HashMap<String, String> event = new HashMap<>();
        event.put("event", "vt_test");
        LogServerImpl.log(event);
        until(() -> backend.logs.stream().anyMatch(log -> "vt_test".equals(log.get("event"))));
        Map<String, String> posted = backend.logs.stream().filter(log -> "vt_test".equals(log.get("event"))).findFirst().get();
        // For this event the post holds 16 fields, the unset ones as empty strings, as
        // purchase_value shows.
        assertEquals(16, posted.size());
        assertEquals("42", posted.get("game_id"));
        assertEquals("", posted.get("purchase_value"));
    }

    @Test
    public void failedRequestTellsTheUserAndTheCaller() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ErrorCatchInterceptor(RuntimeEnvironment.getApplication())).build();
        // Port 1 on the loopback address is expected to refuse the connection; the interceptor
        // must still pass the IOException on to the caller.
        assertThrows(IOException.class, () -> client.newCall(new Request.Builder().url("http://127.0.0.1:1/").build()).execute());
        Start.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection error"));
    }
}
