// Stand-in for AdMob (play-services-ads): a plain blank rewarded ad.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.BlankAds;

public class RewardedAd {
    /** Set by a test whose user closes the ad before its reward. */
    public static boolean userClosesEarly;

    private FullScreenContentCallback callback;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        BlankAds.load(adUnitId, () -> loadCallback.onAdLoaded(new RewardedAd()), loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Nothing is drawn here: shown, reward and dismissed run back to back on the main thread,
     * unlike AdMob, which waits for the user to watch and close the ad.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        BlankAds.show(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
        }, () -> {
            if (!userClosesEarly) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                });
            }
        }, () -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }
}
