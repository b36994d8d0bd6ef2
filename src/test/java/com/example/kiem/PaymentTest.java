/*
 * Pays through the engine's Mai request as a signed-in payer. Under Robolectric no product details
 * load, so launching a flow fails, and a paid purchase is fed straight into the billing data
 * source instead. The backend's orders list shows what was credited.
 */
package com.example.kiem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.nirvana.Start;
import com.nirvana.channelagent.Accessor;
import com.nirvana.channelagent.MaiRequest;
import com.nirvana.channelagent.UserInfo;
import com.ralletix.sdk.VGPGameSDK;
import com.ralletix.sdk.initializer.VGPInit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class PaymentTest extends AppCase {
    private MainAgent agent;

    @Before
    public void setUp() {
        Start.launch();
        Start.register("payer", "pw");
        Start.login("payer", "pw");
        until(() -> VGPGameSDK.getInstance().isSignedIn());
        agent = (MainAgent) Accessor.Singleton();
        // This user info is what later orders carry: in the paid test, 3 and 777 come back as
        // server_id and character_id.
        agent.OnUserInfoGet(new UserInfo(3, 777, 12));
    }

    @Test
    public void offADeviceBillingEndsUnpaid() {
        // Both partner tokens fail at launch with their mapped item ids, and no order reaches the
        // backend, though the payment-form event is still logged.
        agent.Mai(new MaiRequest("a_b_1_3_6", 50));
        Start.settle();
        assertEquals("Item skvp.tvk.5000 is not available", ShadowToast.getTextOfLatestToast());
        agent.Mai(new MaiRequest("order_7", 50));
        Start.settle();
        assertEquals("Item gold.thanh.van.kiem.5000 is not available", ShadowToast.getTextOfLatestToast());
        until(() -> backend.logs.stream().anyMatch(log -> "vt_form_payment_open".equals(log.get("event"))));
        assertTrue(backend.logs.stream().anyMatch(log -> "vt_form_payment_open".equals(log.get("event"))));
        assertTrue(backend.orders.isEmpty());
    }

    @Test
    public void aPaidPurchaseIsCreditedToItsOrder() throws Exception {
        agent.Mai(new MaiRequest("a_b_1_3_6", 50));
        Start.settle();
        // billing answers paid: the purchase update that Play would deliver
        String receipt = "{\"productIds\":[\"skvp.tvk.5000\"],\"purchaseState\":0,\"purchaseToken\":\"tok1\"}";
        // Purchase state 0 is parsed as PURCHASED, so onPurchasesUpdated hands the purchase to the
        // registered listener, whose pending order from the Mai call matches skvp.tvk.5000.
        VGPInit.appContainer.billingDataSource.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(new Purchase(receipt, "signature")));
        until(() -> "payment finished".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("payment finished", ShadowToast.getTextOfLatestToast());
        Map<String, String> order = backend.orders.get(0);
        // The backend must receive the Mai token as partner_token and the receipt JSON unchanged
        // as receipt_data.
        assertEquals(List.of("a_b_1_3_6", "skvp.tvk.5000", "3", "777", receipt), List.of(order.get("partner_token"),
                order.get("item_id"), order.get("server_id"), order.get("character_id"), order.get("receipt_data")));
    }
}
