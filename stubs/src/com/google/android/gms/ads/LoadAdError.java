// Stand-in for the ads SDK (not served here): there is no ad network, every load fails with no fill.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad network: no fill");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
