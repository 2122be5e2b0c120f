/*
 * Stand-in for Google Mobile Ads' AdListener (not served here).
 * The stand-in InterstitialAd never loads or shows an ad, so no callback is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when a shown ad is closed; never happens with the stand-in. */
    public void onAdClosed() {
    }
}
