package com.facebook.ads;

/**
 * Stand-in for the ad service's SDK (not available here): the calls an interstitial makes to the
 * app. The stand-in ad never makes them.
 */
public interface InterstitialAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
