package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Billing client (a billing service, not rebuilt). It answers unpaid: the
 * store holds no product and no purchase until a test's own call puts one there (addProduct,
 * addPurchase, completePurchase); a launched purchase flow reports the purchase as not made (user
 * canceled). Answers come on the main thread DELAY_MS later, as the service's come later.
 */
public class BillingClient {
    public static final long DELAY_MS = 10;
    /**
     * These lists are static, so every client shares one store and it keeps its content across
     * tests until reset is called.
     */
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<String> purchaseTypes = new ArrayList<>();
    private static PurchasesUpdatedListener lastListener;
    /** The sku of the last launched purchase flow. */
    public static String lastLaunchedSku;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        lastListener = listener;
    }

    /**
     * The context is ignored here; Play Billing's builder keeps it to bind to the store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test call: the store offers this product. */
    public static void addProduct(SkuDetails product) {
        products.add(product);
    }

    /** Test call: the store holds this purchase of the given type ("inapp" or "subs"). */
    public static void addPurchase(String type, Purchase purchase) {
        purchases.add(purchase);
        purchaseTypes.add(type);
    }

    /** Test call: the store holds this purchase and reports it to the last client's listener. */
    public static void completePurchase(String type, Purchase purchase) {
        addPurchase(type, purchase);
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        lastListener.onPurchasesUpdated(new BillingResult(0), list);
    }

    /** Test call: empties the store. */
    public static void reset() {
        products.clear();
        purchases.clear();
        purchaseTypes.clear();
        lastListener = null;
        lastLaunchedSku = null;
    }

    /**
     * Always reports setup OK after DELAY_MS and never calls onBillingServiceDisconnected; Play
     * Billing connects to the store service and can fail to connect or drop the connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.postDelayed(() -> stateListener.onBillingSetupFinished(new BillingResult(0)), DELAY_MS);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products) {
            if (product.getType().equals(params.type) && params.skus.contains(product.getSku())) {
                found.add(product);
            }
        }
        handler.postDelayed(() -> detailsListener.onSkuDetailsResponse(new BillingResult(0), found), DELAY_MS);
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        List<Purchase> found = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            if (purchaseTypes.get(i).equals(type)) {
                found.add(purchases.get(i));
            }
        }
        return new Purchase.PurchasesResult(found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastLaunchedSku = params.skuDetails == null ? null : params.skuDetails.getSku();
        handler.postDelayed(() -> listener.onPurchasesUpdated(new BillingResult(1), null), DELAY_MS);
        return new BillingResult(0);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or a call to enablePendingPurchases; Play Billing's build
         * throws IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
