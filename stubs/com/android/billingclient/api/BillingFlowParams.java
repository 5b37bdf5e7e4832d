// Stand-in for the Play Billing client's purchase flow request and its builder.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public BillingFlowParams setType(String type) {
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    public String getSku() {
        return sku;
    }
}
