package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's product-details listener (a billing service, not rebuilt). */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
