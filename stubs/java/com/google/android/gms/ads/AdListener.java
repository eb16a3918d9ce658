// Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served by any registry):
// the callbacks an InterstitialAd reports to. Both do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
