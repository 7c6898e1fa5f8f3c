/*
 * A rewarded ad built on the Google Mobile Ads RewardedAd. loadAd runs only while allowedLoad() is
 * true. The constructor seeds that from initallow(), so loads are allowed until
 * setAllowedLoad(false) is called. It loads with mContext and a default AdRequest. On success it
 * stores the ad and attaches a FullScreenContentCallback that relays show events to
 * mAdShowListener. showAd sets that listener and shows the ad with a reward callback that carries
 * getClassname(). dispose drops the ad. getTimeOutTime takes the timeout from LevelTestGroupUtils,
 * keyed by this class name.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.miribex.levelad.LevelTestGroupUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class PicsJoinRewardAdPartAdmob extends PicsJoinRewardAd {
    /**
     * Used for loading and for the timeout lookup; setContext replaces it, and loadAd ignores its
     * activity argument.
     */
    private Context mContext;
    private RewardedAd mRewardedAd;
    /**
     * Read by both the content callback and the reward callback when their events fire.
     */
    private OnRewardAdShowListener mAdShowListener;
    String event = "reward_loadtime";
    public PicsJoinRewardAdPartAdmob(Context context, String pid) {
        mContext = context;
        mPid = pid;

        // initallow() returns true, so a new instance may load right away.
        setAllowedLoad(initallow());
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mContext = context;
    }

    @Override
    public void loadAd(Activity activity, OnRewardAdLoadListener loadListener) {
        // Returns silently: no listener call and no flag is set, so the caller is told nothing.
        if (!allowedLoad() )
            return;

        setOnRewardAdLoadListener(loadListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mContext, mPid,
                adRequest, new RewardedAdLoadCallback(){
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (isDebugMode)
                            Log.v(TAG, "reward ad fail " + loadAdError.getMessage());

                        // Setting the flag keeps a pending base-class timeout from also reporting
                        // a failure.
                        setLoadFailed(true);
                        if (loadListener != null)
                            loadListener.loadFailed();

                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        if (isDebugMode)
                            Log.v(TAG, "reward ad load ");

                        setLoadSuccess(true);

                        // The ad is stored before the listener hears about success, so calling
                        // showAd from inside loadSuccess finds mRewardedAd set and shows it.
                        doRewardAdShowPrepare(rewardedAd);
                        if (loadListener != null)
                            loadListener.loadSuccess();
                    }
                });
    }
    private void doRewardAdShowPrepare(RewardedAd rewardedAd) {
        // Replaces any ad kept from an earlier load.
        mRewardedAd = rewardedAd;

        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (mAdShowListener != null)
                    mAdShowListener.onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The AdError is dropped, and the listener always receives 0.
                if (mAdShowListener != null)
                    mAdShowListener.onAdFailedToShowFullScreenContent(0);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (mAdShowListener != null)
                    mAdShowListener.onAdShowedFullScreenContent();
            }
        });
    }
    long l;
    @Override
    public void showAd(Activity context, OnRewardAdShowListener showListener) {
        mAdShowListener = showListener;

        // As in the applovin version, a missing ad (not loaded yet, or disposed) is answered with
        // onAdNotReady.
        if (mRewardedAd == null) {
            if (showListener != null)
                showListener.onAdNotReady();
            return;
        }
        // The amount and type in RewardItem are not forwarded; the listener gets true with
        // "admob_reward".
        OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                //回调

                if (mAdShowListener != null)
                    mAdShowListener.onUserEarnedReward(true, getClassname());

            }
        };

        // Results come back later through the FullScreenContentCallback set at load time and
        // through the reward listener above.
        mRewardedAd.show(context, onUserEarnedRewardListener);

    }

    @Override
    public void dispose() {
        // After this, showAd answers onAdNotReady until another load succeeds.
        if (mRewardedAd != null)  {
            mRewardedAd = null;
        }
    }

    /**
     * 超时时间
     */
    @Override
    protected int getTimeOutTime() {
        // The base class multiplies this value by 1000, so it must be in seconds.
        return LevelTestGroupUtils.getOverTime(mContext, getClassname());
    }

    @Override
    public void setOnRewardAdLoadListener(OnRewardAdLoadListener onRewardAdLoadListener) {
        mLoadAdListener = onRewardAdLoadListener;
    }

    private boolean isShowCoverView(RewardedAd ad) {
        String classname = ad.getResponseInfo().getMediationAdapterClassName();
        if (classname == null)
            return false;

        if ("FacebookMediationAdapter".equals(classname))
            return true;
        if ("FacebookAdapter".equals(classname))
            return true;

        return false;
    }



    @Override
    public String getClassname() {
        // Serves both as the reward name passed to the show listener and as the key for the
        // timeout lookup.
        return "admob_reward";
    }


    @Override
    public boolean initallow() {
        return true;
    }

    @Override
    public int getShowPriority() {
        return 1;
    }

}
