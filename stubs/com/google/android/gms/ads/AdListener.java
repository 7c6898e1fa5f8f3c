// Stand-in for AdMob (play-services-ads): banner and native load events, all no-ops by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
