/*
 * Keeps the game's activity and callback in one shared instance and runs the account and purchase
 * calls against them. init must therefore come before showLogin, logout or purchase, and
 * destroySDK clears both again. A login goes from the dialog through ServerAPIImpl.login on an io
 * thread to onLoginSuccess. That method stores the user in AppDataManager, sets the log server's
 * vgp_id and hands the result to the game on the main thread. The signed-in state is read from the
 * stored user, so it survives a restart until logout deletes it.
 */
package com.ralletix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralletix.sdk.data.AppDataManager;
import com.ralletix.sdk.data.DataManager;
import com.ralletix.sdk.data.model.User;
import com.ralletix.sdk.data.model.UserInfo;
import com.ralletix.sdk.data.model.VGPPayModel;
import com.ralletix.sdk.data.remote.implement.LogServerImpl;
import com.ralletix.sdk.data.remote.implement.ServerAPIImpl;
import com.ralletix.sdk.initializer.VGPInit;
import com.ralletix.sdk.interfaces.IVGPGameSDK;
import com.ralletix.sdk.interfaces.VGPSDKCallback;
import com.ralletix.sdk.utils.Constants;
import com.ralletix.sdk.utils.DeviceUtils;
import com.ralletix.sdk.utils.Utils;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The SDK as the game sees it: login, logout and purchase on the game's activity.
 */
public class VGPGameSDK implements IVGPGameSDK {
    private static VGPGameSDK instance;
    /**
     * Bound to the main looper, so results produced on the io thread reach the game's callback on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private VGPSDKCallback callback;

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized VGPGameSDK getInstance() {
        if (instance == null) {
            instance = new VGPGameSDK();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void init(Activity activity, VGPSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void destroySDK() {
        activity = null;
        callback = null;
    }

    @Override
    public boolean isSignedIn() {
        // True while a user is stored. The stored JSON is parsed again on each call.
        return AppDataManager.getInstance().getUserAuthInfo() != null;
    }

    @Override
    public void onLoginSuccess(User user) {
        // Stored before the callback is posted, so getUserInfo inside the runnable returns this
        // user.
        AppDataManager.getInstance().storeUserAuthInfo(user);
        AppDataManager.getInstance().setCurrentUserLoggedInMode(DataManager.LoggedInMode.LOGGED_IN_MODE_SERVER);
        LogServerImpl.Params.vgp_id = String.valueOf(user.getId());
        // The callback field is read when the runnable runs, not when it is posted.
        mainHandler.post(() -> callback.onUserLoginSuccess(getUserInfo()));
    }

    @Override
    public void showLogin() {
        EditText username = new EditText(activity);
        username.setHint("Username");
        EditText password = new EditText(activity);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(username);
        form.addView(password);
        // Both fields are read only when the button is pressed, and their text goes to login as
        // entered.
        new AlertDialog.Builder(activity).setTitle("Login").setView(form)
                .setPositiveButton("Login", (dialog, which) ->
                        login(username.getText().toString(), password.getText().toString()))
                .show();
    }

    private void login(String username, String password) {
        // Network and parse errors only reach the log. The game's callback hears nothing of a
        // failed login.
        new ServerAPIImpl().login(username, password, DeviceUtils.getDeviceId(activity), null,
                        Constants.CAMPAIGN, Constants.MEDIA_SOURCE, Constants.APPSFLYER_ID)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    // Both branches run on the io thread, since nothing moves the result to
                    // another thread. Any code other than 0 shows the server's message.
                    if (response.isSuccess()) {
                        onLoginSuccess(response.getData());
                    } else {
                        Utils.showToast(activity, response.getMessage(), Toast.LENGTH_LONG);
                    }
                }, error -> Utils.log("login failed", String.valueOf(error)));
    }

    @Override
    public void logout() {
        AppDataManager.getInstance().deleteUserAuthInfo();
        AppDataManager.getInstance().setCurrentUserLoggedInMode(DataManager.LoggedInMode.LOGGED_IN_MODE_LOGGED_OUT);
        LogServerImpl.Params.clearUserInfo();
        // Called directly on the caller's thread, unlike the posted login and payment callbacks.
        callback.onUserLogout();
    }

    /**
     * The billing container is made on the first purchase, once start-up has loaded the payment
     * config.
     */
    @Override
    public void purchase(VGPPayModel vgpPayModel) {
        if (VGPInit.appContainer == null) {
            VGPInit.appContainer = new VGPInit.AppContainer();
        }
        // The purchase runs against the activity that init stored.
        VGPInit.appContainer.vGPBillingRepository.buy(activity, vgpPayModel);
    }

    @Override
    public void onPaymentFinished() {
        // Posted so that the game hears of the payment on the main thread.
        mainHandler.post(() -> callback.onPaymentFinished());
    }

    @Override
    public void setGameVersion(String version) {
        // Kept in the log server's shared parameters.
        LogServerImpl.Params.game_version = version;
    }

    @Override
    public UserInfo getUserInfo() {
        return AppDataManager.getInstance().getUserAuthInfo();
    }
}
