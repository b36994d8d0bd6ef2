package com.ralletix.sdk.data.model;

/**
 * The payment setting of the app: the store items it sells and which trackers log purchases. A
 * null flag counts as off.
 */
public class PaymentConfig {
    private String[] arrayIAP = new String[0];
    private Boolean appsflyer_int;
    private Boolean facebook_int;
    private Boolean firebase_int;

    public String[] getArrayIAP() {
        return arrayIAP;
    }

    public Boolean getAppsflyer_int() {
        return appsflyer_int;
    }

    public Boolean getFacebook_int() {
        return facebook_int;
    }

    public Boolean getFirebase_int() {
        return firebase_int;
    }
}
