/*
 * Connects the game's channel layer to the VGP game SDK and its tracking service under the agent
 * id hv1. onCreate initialises the SDK, whose callback passes login and logout results back to
 * Accessor.Singleton(); Login and Logout open the SDK's screens on the UI thread. OnUserInfoGet
 * must run before Mai, OnBehaviourTrigger or the role-based events, because they read the stored
 * zone, role and level. Mai starts a purchase and records its item id and revenue in
 * paymentDataMap under a key that a later FacebookActive message repeats in order to log the
 * purchase.
 */
package com.example.kiem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.nirvana.MainActivity;
import com.nirvana.channelagent.Accessor;
import com.nirvana.channelagent.LoginData;
import com.nirvana.channelagent.MaiRequest;
import com.nirvana.channelagent.UserInfo;
import com.nirvana.nativeaccess.DeviceTool;
import com.nirvana.utility.Helper;
import com.ralletix.sdk.VGPGameSDK;
import com.ralletix.sdk.data.model.VGPPayModel;
import com.ralletix.sdk.interfaces.VGPSDKCallback;
import com.ralletix.sdk.partner.helper.FacebookShare;
import com.ralletix.sdk.tracking.VGPTracking;

import java.util.HashMap;

public class MainAgent extends Accessor {
    /**
     * Filled by Mai and read by FacebookActive. Each entry is keyed by the amount alone, or by the
     * last two order-id tokens for pack orders; a later order with the same key replaces the
     * earlier entry, and entries are never removed.
     */
    HashMap<String, PaymentData> paymentDataMap = new HashMap<>();
    private final String TAG = "_hv1测试_";
    /**
     * Set only by OnUserInfoGet; the tracking and purchase methods dereference it, so that call
     * has to come first.
     */
    private UserInfo userInfo;

    @Override
    public String AgentId() {
        return "hv1";
    }


    @Override
    public void Init() {
        Log.e(TAG, "Init");
        Accessor.Singleton().onMessageCallBack(DeviceTool.get_insetLeft());
    }

    @Override
    public void onCreate(Bundle bundle) {
        Log.e(TAG, "onCreate");
        super.onCreate(bundle);
        initCreate();
    }

    private void initCreate() {
        Log.e(TAG, "initCreate");
        // The callback registered here outlives this method, and it is the only path by which
        // login results reach the host.
        VGPGameSDK.getInstance().init(MainActivity.Get(), new VGPSDKCallback() {
            @Override
            public void onUserLoginSuccess(com.ralletix.sdk.data.model.UserInfo userInfo) {
                Log.e(TAG, "登录成功," + userInfo
                );
                LoginData loginData = new LoginData();
                // The SDK's numeric user id becomes the account id as a string, and the current
                // time in milliseconds is sent as the login timestamp.
                loginData.SetAccountId(String.valueOf(userInfo.getId()));
                loginData.SetToken(userInfo.getUser_token());
                loginData.SetTimeStamp(String.valueOf(System.currentTimeMillis()));

                Accessor.Singleton().LoginCallBack(loginData);


                Toast.makeText(MainActivity.Get(), userInfo.getUsername(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onUserLogout() {
                Accessor.Singleton().LogoutCallBack("0");
                Toast.makeText(MainActivity.Get(), "logout", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPaymentFinished() {
                Toast.makeText(MainActivity.Get(), "payment finished", Toast.LENGTH_LONG).show();
            }
        });


        VGPGameSDK.getInstance().setGameVersion("1.1.1");
        Log.e(TAG, "initCreate 1");
    }

    @Override
    public void Login() {
        Log.e(TAG, "Login");
        // Posting to the UI thread lets Login be called from any thread. The method returns at
        // once, so the next log line runs before the login screen appears, and the result arrives
        // later through onUserLoginSuccess.
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VGPGameSDK.getInstance().showLogin();
            }
        });
        Log.e(TAG, "Login 1");
    }

    @Override
    public void Logout() {
        Log.e(TAG, "Logout");
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VGPGameSDK.getInstance().logout();
            }
        });
    }

    @Override
    public void Charge(String roleId, String orderId, int amount) {
    }

    @Override
    public void OnUserInfoGet(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void OnBehaviourTrigger(String eventName) {
        // The base handler runs first for every event; names missing from the switch get no
        // tracking call.
        super.OnBehaviourTrigger(eventName);
        switch (eventName) {
            // The RoleLogin and LevelUp cases read the zone, role and level from the userInfo that
            // OnUserInfoGet stored.
            case "RoleLogin":
//                一般每次角色登录游戏时，会执行以下操作，记录进入游戏的服务器。
                VGPTracking.getInstance().logJoinServer(String.valueOf(userInfo.GetZoneId()), String.valueOf(userInfo.GetRoleId()));
                break;
            case "CreateRole":
//                一般游戏用户在游戏内创建角色成功时，记录该角色的相关信息
                VGPTracking.getInstance().logCreatedCharacter();
                break;
            case "LevelUp":
//                一般游戏用户在游戏内角色升级时记录数据。
                VGPTracking.getInstance().logLevelUp(userInfo.GeteRoleLevel());
                break;
            case "SelectServer":
                VGPTracking.getInstance().logStartGetGameServerList();
                break;


        }
    }

    @Override
    public void FacebookActive(String s) {
        // Messages arrive as a type followed by up to two arguments, joined by '#'; for example,
        // "zhigou#3#7" splits into {"zhigou","3","7"}.
        String[] data = s.split("#");
        Log.e(TAG, "FacebookActive: " + s);
        if (data[0] != null) {
            String type = data[0];
            Log.e(TAG, "type: " + type);

            switch (type) {
                case "StartGetGameServerList":
//                    开始获取服务器列表
                    VGPTracking.getInstance().logStartGetGameServerList();
                    break;
                case "StartDownloadRes":
//                    开始下载
                    VGPTracking.getInstance().logStartDownloadResource();
                    break;
                // zhigou rebuilds the pack-order key from its two arguments, so "zhigou#3#7" looks
                // up "3_7", which is the key Mai stores for an order id ending in _1_3_7. A key
                // that is not in the map logs nothing.
                case "zhigou":
//                    直购
                    if (data[1] != null && data[2] != null) {
                        String key = data[1] + "_" + data[2];
                        if (paymentDataMap.containsKey(key)) {
                            PaymentData paymentData = paymentDataMap.get(key);
                            Log.e(TAG, "key: " + key);
                            VGPTracking.getInstance().logPurchase(paymentData.revenue, paymentData.itemID);
                        }
                    }
                    break;
                case "StartCheckGameVersion":
//                    游戏版本检查
                    VGPTracking.getInstance().logStartCheckGameVersionClient();
                    break;
                case "DownloadResSucess":
//                    下载成功
                    VGPTracking.getInstance().logDownloadResourceSuccess();

                    break;
                case "GetGameServerListSuccess":
//                    获取服务器列表成功
                    VGPTracking.getInstance().logGetGameServerListSuccess();
                    break;
                case "CheckGameVersionClientSuccess":
//                    检查游戏版本成功
                    VGPTracking.getInstance().logCheckGameVersionClientSuccess();
                    break;
                // recharge looks up the plain amount key, so "recharge#50" finds the entry Mai
                // stored for a 50-unit order that has no pack type.
                case "recharge":
//                    充值
                    if (data[1] != null) {
                        String key = data[1];
                        if (paymentDataMap.containsKey(key)) {
                            PaymentData paymentData = paymentDataMap.get(key);
                            Log.e(TAG, "key: " + key);
                            VGPTracking.getInstance().logPurchase(paymentData.revenue, paymentData.itemID);
                        }
                    }
                    break;


            }
        }
    }

    @Override
    public void Mai(MaiRequest maiRequest) {
        // Reads userInfo first, so OnUserInfoGet must have run before a purchase.
        String serverId = String.valueOf(userInfo.GetZoneId());
        String roleId = String.valueOf(userInfo.GetRoleId());
        String partner_token = maiRequest.GetOrderId();
        Log.e(TAG, " partner_token: " + partner_token);
        // Revenue is the amount times 100, so an amount of 50 gives 5000, and the same number ends
        // the item id.
        int revenue = maiRequest.GetMoneyAmount() * 100;
        String[] data = partner_token.split("_");
        String itemPrefix = "gold.thanh.van.kiem.";
        // Without a pack type the map key is the amount alone, for example "50".
        String key = String.valueOf(maiRequest.GetMoneyAmount());
        // Orders whose third-from-last token is "1" carry a pack type that selects the item prefix
        if (data.length > 3 && data[data.length - 3].equals("1")) {
            // For the order id "abc_1_3_7", data is {"abc","1","3","7"}: the third-from-last token
            // is "1", the type is 3 and the key becomes "3_7". A non-numeric type token throws
            // NumberFormatException.
            int type = Integer.valueOf(data[data.length - 2]);
            // Types with no case, such as 0 or 12, keep the default prefix but still get the
            // pack-style key.
            switch (type) {
                case 1:
                    itemPrefix = "sk1.tvk.";
                    break;
                case 2:
                    itemPrefix = "evip.tvk.";
                    break;
                case 3:
                case 4:
                case 5:
                    itemPrefix = "skvp.tvk.";
                    break;
                case 6:
                case 7:
                    itemPrefix = "tt.tvk.";
                    break;
                case 8:
                    itemPrefix = "tt2.tvk.";
                    break;
                case 9:
                    itemPrefix = "sk2.tvk.";
                    break;
                case 10:
                    itemPrefix = "sk3.tvk.";
                    break;
                case 11:
                    itemPrefix = "sk4.tvk.";
                    break;

            }
            Log.e(TAG, " type: " + type);
            key = data[data.length - 2] + "_" + data[data.length - 1];
        }
        Log.e(TAG, " prefix: " + itemPrefix);
        // With type 3 and amount 50 the item id is "skvp.tvk.5000"; without a pack type it is the
        // default prefix followed by 5000.
        String itemId = itemPrefix + revenue;

        VGPPayModel payModel = new VGPPayModel(serverId, roleId, partner_token, itemId);
        VGPGameSDK.getInstance().purchase(payModel);
        Log.e(TAG, "开始支付.....");
        Log.e(TAG, "revenue:" + revenue + "  itemid:" + itemId);
        Log.e(TAG, "logOpenPaymentScreen OK");
        VGPTracking.getInstance().logOpenPaymentScreen();
        // The entry is stored after the purchase call, under the key built above, so that a later
        // FacebookActive message can log it.
        PaymentData paymentData = new PaymentData(itemId, revenue);
        paymentDataMap.put(key, paymentData);
    }

    /**
     * Holds the item id and revenue of a started purchase, which FacebookActive reads back for
     * logPurchase.
     */
    public class PaymentData {
        String itemID;
        int revenue;

        PaymentData(String itemID, int revenue) {
            this.itemID = itemID;
            this.revenue = revenue;
        }
    }

    /**
     * Shares a fixed remote image through the SDK's Facebook helper; the three callbacks only log
     * the outcome under the Facebook tag.
     */
    public void shareLocalImageToFB() {
        FacebookShare.getInstance()
                .shareImageToFB("https://www.w3schools.com/w3css/img_fjords.jpg", new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d("Facebook", "share success");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("Facebook", "share failed");
                    }

                    @Override
                    public void onCancel() {
                        Log.d("Facebook", "share cancelled");
                    }
                });
    }

    @Override
    protected boolean onExitPressed() {
        Log.e(TAG, "游戏退出");
        // show() does not wait for the user: the dialog appears and the base result is returned at
        // once. The app exits only if the confirm button is pressed; the negative button has no
        // listener and just closes the dialog.
        new AlertDialog.Builder(MainActivity.Get()).setTitle("Rời").setMessage("Có rời game không")
                .setPositiveButton("Xác nhận",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Helper.ExitApplicationi();
                            }
                        })
                .setNegativeButton("Huỷ", null)
                .show();
        return super.onExitPressed();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VGPGameSDK.getInstance().destroySDK();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Facebook share helper, so a share started in
        // shareLocalImageToFB can deliver its outcome.
        FacebookShare.onActivityResult(requestCode, resultCode, data);
    }
}
