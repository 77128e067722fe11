/*
 * Creates a BillingManager on demand and reads the purchase flag and product id that
 * BillingManager writes into the activity's storage.
 */
package com.talmelin.fill.filib.lib.billing;

import android.content.Context;

import com.talmelin.fill.filib.ui.BaseActivity;

public class BillingValue {
    private Context context;

    private BaseActivity baseActivity;
    /**
     * Null until initBilling is called.
     */
    public BillingManager billingManager;

  public BillingValue(Context context, BaseActivity baseActivity) {
      this.baseActivity = baseActivity;
      this.context = context;
  }
    public void initBilling(BillingOverListener overListener) {
        billingManager = new BillingManager(this.context,baseActivity,overListener);
    }

    public boolean isSKU() {
      // Returns false when no purchase has been recorded.
      return baseActivity.storage.getBoolean("is Purchase",false);
    }


    public String purchaseName() {
        return baseActivity.storage.getString("Purchase name",null);
      }
}
