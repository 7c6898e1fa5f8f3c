// Stand-in for AdMob (play-services-ads): a plain blank native ad with placeholder texts.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public NativeAd() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /**
     * Fixed texts; AdMob gives the served ad's own headline, body and call to action.
     */
    public String getHeadline() {
        return "Blank ad";
    }

    public String getBody() {
        return "A plain ad from the stand-in";
    }

    public String getCallToAction() {
        return "Open";
    }

    public void destroy() {
    }
}
