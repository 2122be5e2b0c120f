/*
 * Stand-in for Google Mobile Ads' InterstitialAd (not served here).
 * Nothing is ever loaded: isLoaded() is always false, show() shows nothing, and the listener
 * is never called, so it is not kept.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** No request is sent, so the ad stays unloaded. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** There is never a loaded ad to show. */
    public void show() {
    }
}
