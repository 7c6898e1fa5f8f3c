/*
 * Defines the contract that each banner network follows. loadAd reports through
 * OnBannerAdLoadListener, showAd attaches the view and reports through OnBannerAdShowListener, and
 * destory releases the view. mPid is set by each subclass constructor.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class PicsJoinBannerAd {

    // 广告位id
    protected String mPid;

    public abstract void loadAd(Activity activity, OnBannerAdLoadListener listener);

    public abstract void showAd(Activity activity, ViewGroup viewGroup, OnBannerAdShowListener listener);

    public abstract void destory();

    public interface OnBannerAdLoadListener {

        void loadSuccess(PicsJoinBannerAd ad);

        /**
         * Both networks pass type 0 for any failure.
         */
        void loadFailed(PicsJoinBannerAd ad, int type);
    }

    public interface OnBannerAdShowListener {

        void onAdShowed(PicsJoinBannerAd ad);

        void onAdShowFail(PicsJoinBannerAd ad);

        void onClicked(PicsJoinBannerAd ad);

        void onAdNull(PicsJoinBannerAd ad);
    }

    public abstract void startAutoRefresh();

    public abstract void stopAutoRefresh();

}
