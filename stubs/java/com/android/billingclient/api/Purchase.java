/*
 * Stand-in for the Play Billing Library's Purchase: the product bought.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String sku;

    /**
     * Made from a product name alone; the library's Purchase is parsed from the store's JSON.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
