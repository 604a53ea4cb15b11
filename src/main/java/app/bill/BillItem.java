/*
 * Immutable entry of the shop list: whether it is already purchased, plus its title, description,
 * display price and SKU, all fixed at construction and read back through getters.
 */
package app.bill;

/**
 * One product of the shop as the list shows it.
 */
public class BillItem {
    private final boolean purchased;
    private final String title;
    private final String description;
    /**
     * Kept as display text rather than a number, so it is shown exactly as given.
     */
    private final String price;
    private final String sku;

    public BillItem(boolean purchased, String title, String description, String price, String sku) {
        this.purchased = purchased;
        this.title = title;
        this.description = description;
        this.price = price;
        this.sku = sku;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public String getTitle() {
        return title;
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
}
