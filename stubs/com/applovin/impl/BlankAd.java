// Stand-in for AppLovin MAX (applovin-sdk): the plain blank ad every stand-in loads, and how it loads.
package com.applovin.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

public class BlankAd implements MaxAd {
    public static final String TITLE = "Blank ad";
    public static final String BODY = "A plain ad from the stand-in";
    public static final String CALL_TO_ACTION = "Open";

    private final String adUnitId;

    private BlankAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public interface Result {
        void loaded(MaxAd ad);

        void failed(MaxError error);
    }

    /** Later on the main thread: a blank ad loads, or the load fails when the unit id is empty. */
    public static void load(String adUnitId, Result result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || TextUtils.isEmpty(adUnitId.trim())) {
                result.failed(new MaxError() {
                    @Override
                    public MaxAdWaterfallInfo getWaterfall() {
                        return null;
                    }

                    @Override
                    public String getAdLoadFailureInfo() {
                        return "empty ad unit id";
                    }
                });
            } else {
                result.loaded(new BlankAd(adUnitId));
            }
        });
    }

    /** Later on the main thread, as the user would see it: shown, (rewarded) reward, hidden. */
    public static void show(Runnable... steps) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable step : steps) {
                step.run();
            }
        });
    }

    @Override
    public double getRevenue() {
        return 0;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }
}
