/*
 * Stand-in for the Google Mobile Ads SDK (not served; an ad network is not rebuilt here).
 * Loads report no fill through the listeners the app sets; nothing is ever shown.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
