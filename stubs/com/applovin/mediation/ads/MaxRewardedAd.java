// Stand-in for AppLovin MAX (applovin-sdk): a plain blank rewarded ad, one per ad unit id.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.BlankAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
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
        // Nothing is drawn here and the reward always follows, where the SDK shows a full-screen
        // ad and rewards a finished view.
        BlankAd.show(() -> listener.onAdDisplayed(ad), () -> listener.onUserRewarded(ad, new MaxReward() {
        }), () -> listener.onAdHidden(ad));
    }
}
