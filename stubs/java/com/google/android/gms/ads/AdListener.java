/*
 * Stand-in for Google Mobile Ads' AdListener: the ad service can't be had here. The stand-in ads
 * call these as a real ad's lifecycle does.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
