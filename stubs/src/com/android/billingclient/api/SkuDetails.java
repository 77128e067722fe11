// Stand-in for the Play Billing client (not served here): a store that sells nothing, see BillingClient.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, price, priceCurrencyCode;

    SkuDetails(String sku, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
