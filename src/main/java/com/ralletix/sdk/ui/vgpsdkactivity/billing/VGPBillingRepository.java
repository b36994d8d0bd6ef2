/*
 * Links a game order to a Play purchase. buy() remembers the pay model and asks BillingDataSource
 * to launch the flow for its item. The data source then calls back onPurchased or
 * onPurchaseFailed. A purchase that includes the remembered item is posted to the backend with its
 * Play receipt on an IO thread. On success the order is cleared, the purchase consumed and the SDK
 * told that payment finished; otherwise the failure message is logged and shown as a toast. A
 * second buy before the first completes replaces the held order.
 */
package com.ralletix.sdk.ui.vgpsdkactivity.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.ralletix.sdk.VGPGameSDK;
import com.ralletix.sdk.data.AppDataManager;
import com.ralletix.sdk.data.model.VGPPayModel;
import com.ralletix.sdk.data.remote.implement.ServerAPIImpl;
import com.ralletix.sdk.utils.Utils;
import com.ralletix.sdk.utils.billing.BillingDataSource;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Buys a pay model's item through Play billing and sends each purchase to the backend, which
 * credits the order.
 */
public class VGPBillingRepository implements BillingDataSource.PurchaseListener {
    /**
     * The game sells no subscription.
     */
    public static final String[] SUBSCRIPTION_SKUS = new String[0];
    private static final int RECEIPT_TYPE_GOOGLE_PLAY = 1;

    private final BillingDataSource billingDataSource;
    private VGPPayModel payModel;

    public VGPBillingRepository(BillingDataSource billingDataSource) {
        this.billingDataSource = billingDataSource;
        // The data source keeps a single listener, so building another repository on the same data
        // source replaces this one.
        billingDataSource.setPurchaseListener(this);
    }

    public void buy(Activity activity, VGPPayModel payModel) {
        this.payModel = payModel;
        billingDataSource.launchBillingFlow(activity, payModel.getItem_id());
    }

    @Override
    public void onPurchased(Purchase purchase) {
        VGPPayModel model = payModel;
        // Purchases that arrive with no pending order, or for a different item, are only logged:
        // they are neither sent to the backend nor consumed.
        if (model == null || !purchase.getProducts().contains(model.getItem_id())) {
            Utils.log("purchase without an order", purchase.getOriginalJson());
            return;
        }
        new ServerAPIImpl().payByIAP(AppDataManager.getInstance().getUserAuthInfo().getUser_token(),
                        model.getServer_id(), model.getCharacter_id(), model.getPartner_token(), model.getItem_id(),
                        RECEIPT_TYPE_GOOGLE_PLAY, purchase.getOriginalJson())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        // The order is cleared before consuming, so a repeated report of the same
                        // purchase is logged rather than credited twice.
                        payModel = null;
                        billingDataSource.consumePurchase(purchase);
                        VGPGameSDK.getInstance().onPaymentFinished();
                    } else {
                        onPurchaseFailed(response.getMessage());
                    }
                }, error -> Utils.log("payment failed", String.valueOf(error)));
    }

    @Override
    public void onPurchaseFailed(String message) {
        Utils.log("purchase failed", message);
        Utils.showToast(AppDataManager.getInstance().getContext(), message, Toast.LENGTH_LONG);
    }
}
