/*
 * Stand-in for the AdMob mediation adapter class: the ad service can't be had here. Callers use
 * the class only as the key of their network extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
