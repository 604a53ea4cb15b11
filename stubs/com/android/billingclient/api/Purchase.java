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

    /** The developer payload. */
    public String a() {
        return "";
    }

    /** The order id. */
    public String b() {
        return orderId;
    }

    /** The purchase as JSON. */
    public String c() {
        return "{\"orderId\":\"" + orderId + "\",\"purchaseState\":" + state + ",\"skus\":\"" + skus + "\"}";
    }

    /** The purchase state. */
    public int d() {
        return state;
    }

    /** The skus bought. */
    public List<String> g() {
        return skus;
    }

    @Override
    public String toString() {
        return c();
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        /** The purchases. */
        public List<Purchase> a() {
            return purchases;
        }
    }
}
