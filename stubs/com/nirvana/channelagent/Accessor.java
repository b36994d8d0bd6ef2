// Stand-in for the game engine's channel agent base class (com.nirvana), which can't be had here. The
// engine-side calls write what they receive to the log.
package com.nirvana.channelagent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class Accessor {
    private static final String TAG = "Engine";
    private static Accessor instance;

    protected Accessor() {
        instance = this;
    }

    public static Accessor Singleton() {
        return instance;
    }

    public abstract String AgentId();

    public abstract void Init();

    public abstract void Login();

    public abstract void Logout();

    public abstract void Charge(String roleId, String orderId, int amount);

    public abstract void OnUserInfoGet(UserInfo userInfo);

    public abstract void FacebookActive(String s);

    public abstract void Mai(MaiRequest maiRequest);

    public void OnBehaviourTrigger(String eventName) {
        Log.i(TAG, "OnBehaviourTrigger " + eventName);
    }

    /** The engine's back press; true when the agent handled it. */
    public boolean onBackPressed() {
        return onExitPressed();
    }

    protected boolean onExitPressed() {
        return true;
    }

    public void onCreate(Bundle bundle) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onMessageCallBack(int insetLeft) {
        Log.i(TAG, "onMessageCallBack insetLeft=" + insetLeft);
    }

    public void LoginCallBack(LoginData loginData) {
        Log.i(TAG, "LoginCallBack " + loginData);
    }

    public void LogoutCallBack(String code) {
        Log.i(TAG, "LogoutCallBack " + code);
    }
}
