/*
 * Stand-in for the Google Mobile Ads SDK (not served; an ad network is not rebuilt here).
 * Loads report no fill through the listeners the app sets; nothing is ever shown.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
