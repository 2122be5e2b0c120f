/*
 * Stand-in for Google Mobile Ads' AdRequest and AdRequest.Builder (not served here).
 * Carries nothing: the stand-in AdView and InterstitialAd never load anything.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** The test device id is not kept: no request is ever sent. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
