package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's SDK (not available here): the calls an interstitial makes to the
 * app. The stand-in ad never makes them.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
