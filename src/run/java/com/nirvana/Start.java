// The start: the backend stand-in on this machine, then the app under Robolectric (MyApplication, then the
// engine's MainActivity, which starts MainAgent), with the log on the console. The file named by the property
// "commands" plays the engine and the player, one command a line (see README.md).
package com.nirvana;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.kiem.MainAgent;
import com.example.kiem.MyApplication;
import com.google.firebase.messaging.RemoteMessage;
import com.nirvana.channelagent.Accessor;
import com.nirvana.channelagent.MaiRequest;
import com.nirvana.channelagent.UserInfo;
import com.ralletix.sdk.R;
import com.ralletix.sdk.data.model.api.response.LoginResponse;
import com.ralletix.sdk.data.remote.implement.LogServerImpl;
import com.ralletix.sdk.data.remote.implement.ServerAPIImpl;
import com.ralletix.sdk.push.VGPMessagingService;
import com.ralletix.sdk.utils.Constants;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * The single test method is the whole app session. Start.App is the application class, so its
 * onCreate runs before any activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Start.App.class)
public class Start {
    /** The port of vgp_sdk_server_setting_domain. */
    public static final int BACKEND_PORT = 18080;

    /** The app, with the log server pointed at the backend stand-in before it starts. */
    public static class App extends MyApplication {
        @Override
        public void onCreate() {
            // normal permissions are granted at install
            shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
            // Set before super.onCreate, so the log URL (the server-setting domain plus /log/) is
            // in place while the app's start-up runs.
            LogServerImpl.LOG_URL = getString(R.string.vgp_sdk_server_setting_domain) + "/log/";
            super.onCreate();
        }
    }

    public static void main(String[] args) throws Exception {
        // The backend must already be listening when JUnit starts the app, because launch waits
        // for the server setting fetched from it.
        BackendServer backend = new BackendServer(BACKEND_PORT);
        backend.start();
        // JUnitCore runs Start's own test through the Robolectric runner. Failures are printed,
        // and the exit code is 0 only if every test passed.
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the engine's activity, as the launcher does. */
    public static ActivityController<MainActivity> launch() {
        // setup() drives create, start and resume, so the engine's activity is fully up before any
        // command runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // until the server setting that the app's start fetches has arrived
        String backend = RuntimeEnvironment.getApplication().getString(R.string.vgp_sdk_server_setting_domain);
        // At most 20 settle rounds, about 10 s of sleeping in total. The loop returns early once
        // API_URL points at the configured domain, and otherwise returns anyway without failing.
        for (int i = 0; i < 20 && !Constants.API_URL.startsWith(backend); i++) {
            settle();
        }
        return controller;
    }

    /** Lets the SDK's background requests finish and runs what they post to the main thread. */
    public static void settle() {
        // Ten rounds of draining the main looper and sleeping 50 ms give background threads time
        // to post their results. The final idle runs whatever they posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine asks for a login, and the player fills in the form and presses its button. */
    public static void login(String username, String password) {
        Accessor.Singleton().Login();
        settle();
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The form's view must be a LinearLayout whose first two children are the username and
        // password fields, in that order; any other layout throws ClassCastException here.
        LinearLayout fields = (LinearLayout) shadowOf(form).getView();
        ((EditText) fields.getChildAt(0)).setText(username);
        ((EditText) fields.getChildAt(1)).setText(password);
        // The trailing settle waits for the server's answer and the callbacks it triggers.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Forgets the SDK's singletons, as a new process would; what it stored stays. */
    public static void restartSdk() throws ReflectiveOperationException {
        // Each pair names a class and one of its static fields. Nulling them makes the next
        // getInstance build a fresh object, while stored data stays.
        String[][] singletons = {{"com.ralletix.sdk.initializer.VGPLifeCycle", "instance"},
                {"com.ralletix.sdk.initializer.VGPInit", "defaultInstance"}, {"com.ralletix.sdk.initializer.VGPInit", "appContainer"},
                {"com.ralletix.sdk.data.AppDataManager", "instance"}, {"com.ralletix.sdk.tracking.VGPTracking", "instance"},
                {"com.ralletix.sdk.VGPGameSDK", "instance"}, {"com.ralletix.sdk.partner.helper.FacebookShare", "instance"},
                {"com.ralletix.sdk.utils.billing.BillingDataSource", "sInstance"}};
        for (String[] singleton : singletons) {
            // Class.forName and getDeclaredField throw if a class or field is renamed, so this
            // list has to follow the SDK's names.
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static LoginResponse register(String username, String password) {
        return new ServerAPIImpl().register(username, password, username + "@mail.example", "device",
                null, null, null, null).blockingGet();
    }

    public static void push(String title, String message) {
        Bundle data = new Bundle();
        data.putString("Title", title);
        data.putString("Message", message);
        // The message goes straight to onMessageReceived of a service built by Robolectric, so no
        // Firebase connection is involved.
        Robolectric.setupService(VGPMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** Facebook's share activity answers the engine's activity: posted, or cancelled by the player. */
    public static void shareResult(Activity activity, boolean posted) {
        // Unlike peek, this removes the recorded request, so each started share is answered once.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bundle result = new Bundle();
        // Both outcomes return RESULT_OK; only the key in the result bundle tells a post from a
        // cancel.
        result.putString(posted ? "postId" : "completionGesture", posted ? "1" : "cancel");
        // The request's extras are copied back so the answer matches its call, and the result
        // bundle goes under the RESULT_ARGS key.
        Intent data = new Intent().putExtras(request).putExtra("com.facebook.platform.protocol.RESULT_ARGS", result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainAgent agent = (MainAgent) Accessor.Singleton();
        // The toast and dialog present after launch are remembered, so only those that appear
        // after a command get printed.
        Toast shownToast = ShadowToast.getLatestToast();
        Dialog shownDialog = ShadowDialog.getLatestDialog();
        String commands = System.getProperty("commands", "");
        for (String line : commands.isEmpty() ? List.<String>of() : Files.readAllLines(Paths.get(commands))) {
            // Splits on runs of whitespace; an empty line yields one empty token and falls through
            // to "unknown command".
            String[] w = line.trim().split("\\s+");
            System.out.println("> " + line);
            switch (w[0]) {
                case "register":
                    LoginResponse answer = register(w[1], w[2]);
                    System.out.println("register: code " + answer.getCode() + ", " + answer.getMessage());
                    break;
                case "login":
                    // The password may be omitted: "login minh" submits an empty one.
                    login(w[1], w.length > 2 ? w[2] : "");
                    break;
                case "restart":
                    // The old activity is torn down first. Then the singletons are cleared, the
                    // application's onCreate reruns and a new activity is launched, and the agent
                    // is re-read from Accessor.
                    controller.pause().stop().destroy();
                    restartSdk();
                    RuntimeEnvironment.getApplication().onCreate();
                    controller = launch();
                    agent = (MainAgent) Accessor.Singleton();
                    break;
                case "logout":
                    agent.Logout();
                    break;
                case "userinfo":
                    agent.OnUserInfoGet(new UserInfo(Integer.parseInt(w[1]), Long.parseLong(w[2]), Integer.parseInt(w[3])));
                    break;
                case "event":
                    agent.OnBehaviourTrigger(w[1]);
                    break;
                case "active":
                    agent.FacebookActive(w[1]);
                    break;
                case "mai":
                    agent.Mai(new MaiRequest(w[1], Integer.parseInt(w[2])));
                    break;
                case "share":
                    agent.shareLocalImageToFB();
                    System.out.println("[started] " + shadowOf(controller.get()).peekNextStartedActivityForResult().intent);
                    break;
                case "shareresult":
                    shareResult(controller.get(), w[1].equals("success"));
                    break;
                case "back":
                    controller.get().onBackPressed();
                    break;
                case "confirm":
                case "cancel":
                    ((AlertDialog) shownDialog).getButton(w[0].equals("confirm") ? AlertDialog.BUTTON_POSITIVE
                            : AlertDialog.BUTTON_NEGATIVE).performClick();
                    break;
                case "token":
                    Robolectric.setupService(VGPMessagingService.class).onNewToken(w[1]);
                    break;
                case "push":
                    // Everything after the title is the message, rejoined with single spaces, so
                    // "push News Big event" gives title News and message "Big event".
                    push(w[1], String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
                    NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
                    System.out.println("notifications: " + shadowOf(manager).size());
                    break;
                default:
                    System.out.println("unknown command");
            }
            // Background work settles before new toasts, dialogs and a finishing activity are
            // reported.
            settle();
            // Compared by identity, so a new toast with the same text is still printed.
            if (ShadowToast.getLatestToast() != shownToast) {
                shownToast = ShadowToast.getLatestToast();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            if (ShadowDialog.getLatestDialog() != shownDialog) {
                shownDialog = ShadowDialog.getLatestDialog();
                System.out.println("[dialog] " + shadowOf((AlertDialog) shownDialog).getTitle());
            }
            if (controller.get().isFinishing()) {
                System.out.println("[engine] MainActivity finished");
            }
        }
        // The final settle lets work started by destroy finish before the test ends.
        controller.pause().stop().destroy();
        settle();
    }
}
