package com.android.billingclient.api;

/** Test-only switches of the stand-in store, reachable from this package alone. */
public class TestStore {
    public static void reset() {
        BillingClient.owned.clear();
        BillingClient.paying = false;
        BillingClient.serviceAvailable = true;
    }

    public static void openForPayment() {
        BillingClient.paying = true;
    }

    public static void loseService() {
        BillingClient.serviceAvailable = false;
    }
}
