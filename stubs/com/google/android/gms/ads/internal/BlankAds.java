// Stand-in for AdMob (play-services-ads): how every stand-in ad loads.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.LoadAdError;

public final class BlankAds {
    private BlankAds() {
    }

    public interface Failed {
        void onFailed(LoadAdError error);
    }

    /** Later on the main thread: a blank ad loads, or the load fails when the unit id is empty. */
    public static void load(String adUnitId, Runnable loaded, Failed failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || TextUtils.isEmpty(adUnitId.trim())) {
                failed.onFailed(new LoadAdError("empty ad unit id"));
            } else {
                loaded.run();
            }
        });
    }

    /** Later on the main thread, as the user would see it: shown, (rewarded) reward, closed. */
    public static void show(Runnable... steps) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable step : steps) {
                step.run();
            }
        });
    }
}
