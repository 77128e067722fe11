/*
 * Callbacks that BillingManager uses to report connection loss, prices and purchase outcomes.
 */
package com.talmelin.fill.filib.lib.billing;

import java.util.HashMap;

public interface BillingOverListener {
void billingIsOver();
void restoreIsOver();
void billingServiceDisconnected();
void updateSkuTitle(HashMap<String, Price> skuPrices);
}
