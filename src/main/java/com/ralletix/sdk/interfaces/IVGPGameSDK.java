/*
 * Declares the game-facing SDK contract: initialization with an activity and callback, sign-in and
 * logout, purchases and their completion, user info, game version and teardown.
 */
package com.ralletix.sdk.interfaces;

import android.app.Activity;

import com.ralletix.sdk.data.model.User;
import com.ralletix.sdk.data.model.UserInfo;
import com.ralletix.sdk.data.model.VGPPayModel;

public interface IVGPGameSDK {

    void init(Activity activity, VGPSDKCallback callback);

    void destroySDK();

    boolean isSignedIn();

    void onLoginSuccess(User user);

    void showLogin();

    void logout();

    void purchase(VGPPayModel vgpPayModel);

    void onPaymentFinished();

    void setGameVersion(String version);

    UserInfo getUserInfo();
}
