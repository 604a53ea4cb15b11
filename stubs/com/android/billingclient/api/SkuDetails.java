package com.android.billingclient.api;

/** Stand-in for Play Billing's product details (a billing service, not rebuilt). */
public class SkuDetails {
    private final String sku, type, title, description, price;

    public SkuDetails(String sku, String type, String title, String description, String price) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    /** The description. */
    public String a() {
        return description;
    }

    /** The price. */
    public String c() {
        return price;
    }

    /** The sku. */
    public String d() {
        return sku;
    }

    /** The title. */
    public String e() {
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
