// Stand-in for AdMob (play-services-ads): loads plain blank native ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.BlankAds;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The AdRequest is ignored in this stub, while AdMob sends it with the load.
     */
    public void loadAd(AdRequest request) {
        BlankAds.load(builder.adUnitId, () -> builder.nativeListener.onNativeAdLoaded(new NativeAd()), error -> {
            if (builder.adListener != null) {
                builder.adListener.onAdFailedToLoad(error);
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
