// Stand-in for the Play Billing client (not served here): a store that sells nothing, see BillingClient.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A local store. It connects, prices the subscriptions of its small catalogue and answers
 * unpaid: a billing flow ends without a purchase and no purchase is owned. Only code in this
 * package (the tests) can open the store for payment or take its service away.
 */
public class BillingClient {
    /** product id, formatted price, currency */
    private static final String[][] CATALOGUE = {
            {"one_week_subs", "$0.99", "USD"},
            {"one_month_subs", "$2.99", "USD"},
            {"one_year_subs", "$19.99", "USD"},
    };
    /** Purchases the store keeps for this user, across connections. */
    static final List<Purchase> owned = new ArrayList<>();
    static boolean paying = false;
    static boolean serviceAvailable = true;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports on the calling thread before returning, whereas Play Billing reports setup
     * asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        if (serviceAvailable) {
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        } else {
            stateListener.onBillingServiceDisconnected();
        }
    }

    /**
     * Does nothing here; Play Billing closes its service connection.
     */
    public void endConnection() {
    }

    /**
     * The skuType is ignored, so every owned purchase is returned; Play Billing returns only
     * purchases of the type requested.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String[] item : CATALOGUE) {
            if (SkuType.SUBS.equals(params.skuType) && params.skusList.contains(item[0])) {
                details.add(new SkuDetails(item[0], item[1], item[2]));
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * Shows no purchase screen, unlike Play Billing. Unless paying is set, it reports
     * ITEM_UNAVAILABLE with a null list and still returns OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paying) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE,
                    "This store sells nothing"), null);
            return new BillingResult(BillingResponseCode.OK, "");
        }
        Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
        owned.add(purchase);
        List<Purchase> bought = new ArrayList<>();
        bought.add(purchase);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "Acknowledged"));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
