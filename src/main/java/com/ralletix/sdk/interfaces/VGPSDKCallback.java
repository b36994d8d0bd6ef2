package com.ralletix.sdk.interfaces;

import com.ralletix.sdk.data.model.UserInfo;

/**
 * What the SDK tells the game; called on the main thread.
 */
public interface VGPSDKCallback {

    void onUserLoginSuccess(UserInfo userInfo);

    void onUserLogout();

    void onPaymentFinished();
}
