/*
 * Adds the PaymentConfig sent as data; the field stays null when the answer omits it.
 */
package com.ralletix.sdk.data.model.api.response;

import com.ralletix.sdk.data.model.PaymentConfig;

public class PaymentSettingResponse extends APIResponse {
    private PaymentConfig data;

    public PaymentConfig getData() {
        return data;
    }
}
