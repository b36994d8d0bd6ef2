/*
 * A lazily made shared instance owns one CallbackManager. shareImageToFB opens a ShareDialog on
 * the activity stored by VGPGameSDK.init, registers the caller's callback on that manager and
 * shows the URL as link content. The game must forward its onActivityResult to the static method,
 * which passes it to the same manager so that the registered callback gets the result.
 */
package com.ralletix.sdk.partner.helper;

import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ralletix.sdk.VGPGameSDK;

/**
 * Shares to Facebook from the game's activity; the result comes back through onActivityResult.
 */
public class FacebookShare {
    private static FacebookShare instance;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public static synchronized FacebookShare getInstance() {
        if (instance == null) {
            instance = new FacebookShare();
        }
        return instance;
    }

    public void shareImageToFB(String url, FacebookCallback<Sharer.Result> callback) {
        ShareDialog shareDialog = new ShareDialog(VGPGameSDK.getInstance().getActivity());
        shareDialog.registerCallback(callbackManager, callback);
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        getInstance().callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
