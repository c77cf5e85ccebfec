package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's SDK (not available here): a request for an ad.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
