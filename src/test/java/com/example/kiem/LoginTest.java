/*
 * Drives login and logout through the engine's agent against the local backend. Outcomes are read
 * from the Engine log tag, toasts, the log server's parameters and the SDK's signed-in state. Each
 * test launches the activity, registers an account directly with the backend, then logs in through
 * the form.
 */
package com.example.kiem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nirvana.MainActivity;
import com.nirvana.Start;
import com.nirvana.channelagent.Accessor;
import com.ralletix.sdk.VGPGameSDK;
import com.ralletix.sdk.data.model.User;
import com.ralletix.sdk.data.remote.implement.LogServerImpl;
import com.ralletix.sdk.initializer.VGPLifeCycle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

public class LoginTest extends AppCase {

    private static String engineLog() {
        // Joins every message under the Engine tag, one per line, so callbacks can be searched
        // with contains or a regex.
        return ShadowLog.getLogsForTag("Engine").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void loginReachesTheEngineAndStaysAcrossARestart() throws Exception {
        Start.launch();
        User account = Start.register("lan", "pw1").getData();
        Start.login("lan", "pw1");
        until(() -> engineLog().contains("LoginCallBack"));
        // The regex needs the registered account id, a non-blank token and a 13-digit timestamp,
        // the length of epoch milliseconds; (?s) lets .* cross the newlines between entries.
        assertTrue(engineLog(), engineLog().matches("(?s).*LoginCallBack accountId=" + account.getId() + " token=\\S+ timeStamp=\\d{13}.*"));
        assertEquals("lan", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(account.getId()), LogServerImpl.Params.vgp_id);

        // After the singletons are cleared, only the life-cycle object is built again, so a true
        // isSignedIn has to come from stored data rather than memory.
        Start.restartSdk();
        VGPLifeCycle.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(VGPGameSDK.getInstance().isSignedIn());
    }

    @Test
    public void refusedLoginLogsNobodyIn() {
        Start.launch();
        Start.register("minh", "pw2");
        Start.login("minh", "wrong");
        // Only the wrong password waits for the server's toast. The two logins with an empty field
        // are checked by the absence of any LoginCallBack.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        Start.login("minh", "");
        Start.login("", "pw2");
        assertFalse(engineLog().contains("LoginCallBack"));
        assertFalse(VGPGameSDK.getInstance().isSignedIn());
    }

    @Test
    public void logoutAndTeardown() {
        ActivityController<MainActivity> controller = Start.launch();
        Start.register("hoa", "pw3");
        Start.login("hoa", "pw3");
        until(() -> engineLog().contains("LoginCallBack"));
        Accessor.Singleton().Logout();
        Start.settle();
        assertTrue(engineLog().contains("LogoutCallBack 0"));
        assertEquals("logout", ShadowToast.getTextOfLatestToast());
        assertFalse(VGPGameSDK.getInstance().isSignedIn());
        assertNull(LogServerImpl.Params.vgp_id);

        // Destroying the activity has to clear the SDK's reference to it.
        controller.pause().stop().destroy();
        assertNull(VGPGameSDK.getInstance().getActivity());
    }
}
