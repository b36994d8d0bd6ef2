/*
 * Wraps one Play BillingClient, shared through a lazily built singleton. Construction starts the
 * connection, and once setup succeeds, product details for the known in-app and subscription ids
 * are fetched and cached by product id. launchBillingFlow works only for ids already in that
 * cache. Every outcome of the flow reaches the one PurchaseListener, failures as a message and
 * each purchased item as a Purchase. Consuming is left to the listener, which calls
 * consumePurchase after delivery.
 */
package com.ralletix.sdk.utils.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ralletix.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play billing: connects, loads the known items, launches the billing flow and hands the
 * purchases that Play reports to its listener.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {

    public interface PurchaseListener {
        void onPurchased(Purchase purchase);

        void onPurchaseFailed(String message);
    }

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BillingDataSource sInstance;

    private final BillingClient billingClient;
    private final List<String> knownInappSKUs;
    private final List<String> knownSubscriptionSKUs;
    private final List<String> autoConsumeSKUs;
    /**
     * Filled by the asynchronous details callback and read by launchBillingFlow, which can run on
     * different threads.
     */
    private final Map<String, ProductDetails> productDetails = new ConcurrentHashMap<>();
    private PurchaseListener purchaseListener;

    private BillingDataSource(Context context, String[] knownInappSKUs, String[] knownSubscriptionSKUs,
                              String[] autoConsumeSKUs) {
        this.knownInappSKUs = Arrays.asList(knownInappSKUs);
        this.knownSubscriptionSKUs = Arrays.asList(knownSubscriptionSKUs);
        this.autoConsumeSKUs = Arrays.asList(autoConsumeSKUs);
        // Pending purchases are enabled; they still arrive in onPurchasesUpdated but are filtered
        // out there, because only PURCHASED ones are passed on.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    public static BillingDataSource getInstance(Context context, String[] knownInappSKUs,
                                                String[] knownSubscriptionSKUs, String[] autoConsumeSKUs) {
        // Arguments after the first call are ignored: the first caller's context and id lists stay
        // for the life of the process.
        if (sInstance == null) {
            synchronized (BillingDataSource.class) {
                if (sInstance == null) {
                    sInstance = new BillingDataSource(context, knownInappSKUs, knownSubscriptionSKUs, autoConsumeSKUs);
                }
            }
        }
        return sInstance;
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Utils.log("billing setup", billingResult.toString());
        // If setup fails, nothing is queried and the cache stays empty, so every launch reports
        // its item as not available.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryProductDetails(BillingClient.ProductType.INAPP, knownInappSKUs);
            queryProductDetails(BillingClient.ProductType.SUBS, knownSubscriptionSKUs);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Utils.log("billing disconnected");
    }

    private void queryProductDetails(String productType, List<String> skus) {
        // An empty id list skips the query entirely.
        if (skus.isEmpty()) {
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(productType).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, detailsList) -> {
                    // Each returned detail is stored under its product id, replacing any earlier
                    // entry for that id.
                    for (ProductDetails details : detailsList) {
                        productDetails.put(details.getProductId(), details);
                    }
                });
    }

    public void launchBillingFlow(Activity activity, String sku) {
        // Example: with only skvp.tvk.5000 cached, a request for gold.thanh.van.kiem.5000 finds
        // null, and the listener gets "Item gold.thanh.van.kiem.5000 is not available".
        ProductDetails details = productDetails.get(sku);
        if (details == null) {
            purchaseListener.onPurchaseFailed("Item " + sku + " is not available");
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())).build();
        // A non-OK result means the flow did not open; a flow that does open reports its outcome
        // later through onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            purchaseListener.onPurchaseFailed(billingResult.getDebugMessage());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any non-OK code, or OK with a null list, becomes one failure callback: USER_CANCELED
        // gets the fixed text "Purchase cancelled", and other codes get Play's debug message.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            purchaseListener.onPurchaseFailed(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                    ? "Purchase cancelled" : billingResult.getDebugMessage());
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped silently. Each PURCHASED one is handed on separately,
            // so a list of two yields two onPurchased calls.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchaseListener.onPurchased(purchase);
            }
        }
    }

    /**
     * Consumes a delivered purchase of an auto-consume item, so that it can be bought again.
     */
    public void consumePurchase(Purchase purchase) {
        // Consumes only when at least one of the purchase's products is an auto-consume id; the
        // consume result is only logged.
        if (!Collections.disjoint(purchase.getProducts(), autoConsumeSKUs)) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (billingResult, purchaseToken) -> Utils.log("consume", purchaseToken, billingResult.toString()));
        }
    }
}
