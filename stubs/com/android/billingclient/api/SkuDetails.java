package com.android.billingclient.api;

/** Stand-in for Play Billing's product details (a billing service, not rebuilt). */
public class SkuDetails {
    private final String sku, type, title, description, price;

    /**
     * Takes each field apart, where Play Billing's constructor parses one JSON string.
     */
    public SkuDetails(String sku, String type, String title, String description, String price) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return sku + " (" + type + ") " + title + " " + price;
    }
}
