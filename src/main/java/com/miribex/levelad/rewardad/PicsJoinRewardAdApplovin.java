/*
 * A rewarded ad backed by a MaxRewardedAd for mPid. loadAd stores the load listener, attaches a
 * single MaxRewardedAdListener and starts loading. That listener relays load results to the load
 * listener, and relays display, hide, click, display-failure and reward events to mShowListener,
 * which showAd sets. showAd calls the SDK only when the ad exists and reports isReady; otherwise
 * it answers onAdNotReady.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * Sets the base load flags from the MAX callbacks, so a timeout from setupTimeOut is cancelled by
 * either result.
 */
public class PicsJoinRewardAdApplovin extends PicsJoinRewardAd {
    private MaxRewardedAd mMaxRewardedAd;
    /**
     * Read when each SDK event arrives, so events go to the most recent showAd caller and are
     * dropped before any show.
     */
    OnRewardAdShowListener mShowListener;
    MaxAd mLoadedAd;
    public PicsJoinRewardAdApplovin(String pid) {
        mPid = pid;
    }

    @Override
    public String getClassname() {
        return null;
    }

    @Override
    public boolean initallow() {
        return false;
    }

    /**
     * Overriding the getter makes setAllowedLoad have no effect on this class.
     */
    @Override
    public boolean allowedLoad() {
        return true;
    }

    @Override
    public int getShowPriority() {
        return 0;
    }

    @Override
    public void loadAd(Activity context, OnRewardAdLoadListener loadListener) {
        // Storing the listener in mLoadAdListener lets the base timeout handler report a failure
        // to the same listener.
        setOnRewardAdLoadListener(loadListener);
         mMaxRewardedAd = MaxRewardedAd.getInstance(mPid, context);
        mMaxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                mLoadedAd = maxAd;
                // Setting the flag before notifying makes any pending base-class timeout do
                // nothing.
                setLoadSuccess(true);
                if (loadListener != null)
                    loadListener.loadSuccess();
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (mShowListener != null)
                    mShowListener.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (mShowListener != null)
                    mShowListener.onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (mShowListener != null)
                    mShowListener.onAdClicked();
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                // Setting this flag also silences a pending timeout; the MaxError is not passed
                // on.
                setLoadFailed(true);
                if (loadListener != null)
                    loadListener.loadFailed();
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                // The error detail is dropped, and the show listener always receives 0.
                if (mShowListener != null)
                    mShowListener.onAdFailedToShowFullScreenContent(0);
            }

            // The start and completion of the video are not forwarded; the reward arrives only
            // through onUserRewarded.
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {

            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                //回调
                if (mShowListener != null)
                    mShowListener.onUserEarnedReward(true, "");

            }
        });
        mMaxRewardedAd.loadAd();
    }

    @Override
    public void showAd(Activity context, OnRewardAdShowListener showListener) {
        mShowListener = showListener;
        // The null check comes before isReady, so calling showAd before loadAd reports
        // onAdNotReady instead of throwing.
        if (mMaxRewardedAd == null ) {
            if (showListener != null)
                showListener.onAdNotReady();
            return;
        }
        if (!mMaxRewardedAd.isReady() ) {
            if (showListener != null)
                showListener.onAdNotReady();
            return;
        }
        // The outcome arrives later through the listener callbacks set in loadAd.
        mMaxRewardedAd.showAd();
    }

    @Override
    public void dispose() {

    }

    /**
     * Also called by loadAd, so a listener set here is replaced by the next load.
     */
    @Override
    public void setOnRewardAdLoadListener(OnRewardAdLoadListener onRewardAdLoadListener) {
        mLoadAdListener = onRewardAdLoadListener;
    }
}
