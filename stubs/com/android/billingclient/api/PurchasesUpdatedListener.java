package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's purchases-updated listener (a billing service, not rebuilt). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
