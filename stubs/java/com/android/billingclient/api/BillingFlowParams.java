/*
 * Stand-in for the Play Billing Library's BillingFlowParams: the product a purchase flow is for.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            // The type is dropped here; the library's params keep it for getSkuType.
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
