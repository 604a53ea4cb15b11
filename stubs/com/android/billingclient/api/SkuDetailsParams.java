package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's product query (a billing service, not rebuilt). */
public class SkuDetailsParams {
    final List<String> skus;
    final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    /** A new builder. */
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus;
        private String type;

        public Builder setSkusList(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /** Builds the query. */
        public SkuDetailsParams a() {
            return new SkuDetailsParams(skus, type);
        }
    }
}
