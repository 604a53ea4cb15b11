package com.android.billingclient.api;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Play Billing's purchase (a billing service, not rebuilt). State 1 is purchased,
 * 2 pending.
 */
public class Purchase {
    private final String orderId;
    private final int state;
    private final List<String> skus;

    public Purchase(String orderId, int state, String... skus) {
        this.orderId = orderId;
        this.state = state;
        this.skus = Arrays.asList(skus);
    }

    public String getDeveloperPayload() {
        return "";
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Here the skus are the list's toString inside one quoted string; Play Billing returns the
     * store's own purchase JSON.
     */
    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"purchaseState\":" + state + ",\"skus\":\"" + skus + "\"}";
    }

    public int getPurchaseState() {
        return state;
    }

    public List<String> getSkus() {
        return skus;
    }

    @Override
    public String toString() {
        return getOriginalJson();
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
