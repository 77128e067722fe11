/*
 * Plain holder for one product's currency code, formatted price and product id.
 */
package com.talmelin.fill.filib.lib.billing;

public class Price {
   public String cur;
   public String price;
   public String skuName;
}
