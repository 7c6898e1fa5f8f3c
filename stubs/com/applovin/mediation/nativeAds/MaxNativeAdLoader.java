// Stand-in for AppLovin MAX (applovin-sdk): loads plain blank native ads and draws them into a view.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.impl.BlankAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    /** A load without a view: the ad arrives alone and is drawn later by render. */
    public void loadAd() {
        BlankAd.load(adUnitId, new BlankAd.Result() {
            @Override
            public void loaded(MaxAd ad) {
                listener.onNativeAdLoaded(null, ad);
            }

            @Override
            public void failed(MaxError error) {
                listener.onNativeAdLoadFailed(adUnitId, error);
            }
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (!(ad instanceof BlankAd)) {
            return false;
        }
        view.getTitleTextView().setText(BlankAd.TITLE);
        view.getBodyTextView().setText(BlankAd.BODY);
        view.getCallToActionButton().setText(BlankAd.CALL_TO_ACTION);
        return true;
    }
}
