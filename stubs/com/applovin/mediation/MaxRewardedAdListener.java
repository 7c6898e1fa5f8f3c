// Stand-in for AppLovin MAX (applovin-sdk): events of a rewarded ad.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    /** Deprecated: the stand-in, like current SDKs, never calls it. */
    @Deprecated
    default void onRewardedVideoStarted(MaxAd ad) {
    }

    /** Deprecated: the stand-in, like current SDKs, never calls it. */
    @Deprecated
    default void onRewardedVideoCompleted(MaxAd ad) {
    }

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
