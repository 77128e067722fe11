// Stand-in for the ads SDK (not served here): there is no ad network, every load fails with no fill.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
