// Stand-in for the ads SDK (not served here): there is no ad network, every load fails with no fill.
package com.google.android.gms.ads.reward;

/** What a watched video grants; no video plays here, so none is ever given. */
public interface RewardItem {
}
