package com.android.billingclient.api;

/** Stand-in for Play Billing's result (a billing service, not rebuilt): 0 is OK, 1 user canceled. */
public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
