// Stand-in for AppLovin MAX (applovin-sdk): a plain blank interstitial.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.BlankAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd loadedAd;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        BlankAd.load(adUnitId, new BlankAd.Result() {
            @Override
            public void loaded(MaxAd ad) {
                loadedAd = ad;
                listener.onAdLoaded(ad);
            }

            @Override
            public void failed(MaxError error) {
                listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /** Each loaded ad shows once. */
    public void showAd() {
        MaxAd ad = loadedAd;
        loadedAd = null;
        // Nothing is drawn here: only the displayed and hidden callbacks are posted, where the SDK
        // shows a full-screen ad.
        BlankAd.show(() -> listener.onAdDisplayed(ad), () -> listener.onAdHidden(ad));
    }
}
