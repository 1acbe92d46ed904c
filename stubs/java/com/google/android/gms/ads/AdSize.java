/*
 * Stand-in for Google Mobile Ads' AdSize: the ad service can't be had here.
 * SMART_BANNER spans the width, with the height of its container.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
