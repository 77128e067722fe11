/*
 * Callback with a plain success notice and an error notice carrying a message.
 */
package com.talmelin.fill.filib.ui.share;

public interface ICreateVideo {
    void onSuccess();

    void onError(String error);
}
