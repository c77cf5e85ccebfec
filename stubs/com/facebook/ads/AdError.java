package com.facebook.ads;

/**
 * Stand-in for the ad service's SDK (not available here): why an ad did not load.
 */
public class AdError {
}
