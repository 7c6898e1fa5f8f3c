/*
 * Wraps an AdMob AdView as one banner network in the waterfall. loadAd destroys any earlier view
 * and builds a new AdView with an anchored adaptive size for the screen width. It then posts to
 * the main looper to attach a listener and request the ad. The listener sets isLoaded and reports
 * loadSuccess, or reports loadFailed with type 0 so the manager can move to the next network.
 * showAd moves the loaded view into the caller's container, and the auto refresh calls have empty
 * bodies for this network.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class PicsJoinAdPartAdmob extends PicsJoinBannerAd {

    /**
     * Current banner view: null before the first load and after destory, and replaced on every
     * loadAd.
     */
    private AdView mAdView;

    public PicsJoinAdPartAdmob(String pid) {
        this.mPid = pid;
    }

    /**
     * Set only by onAdLoaded and cleared at the start of each loadAd; showAd will not attach the
     * view until it is true.
     */
    boolean isLoaded = false;

    @Override
    public void loadAd(final Activity activity, final OnBannerAdLoadListener listener) {
        // A view from an earlier load is destroyed, and the new one is not shown until it loads.
        destory();
        isLoaded = false;
        mAdView = new AdView(activity.getApplicationContext());
        mAdView.setAdUnitId(mPid);
        mAdView.setAdSize(getAdSize(activity.getApplicationContext()));
        // Kept in a final local so the posted task can compare it with the field as it stands when
        // the task runs.
        final AdView adView = mAdView;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A view destroyed or replaced before this runs is not loaded.
                if (adView != mAdView) {
                    return;
                }
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        isLoaded = true;
                        if (listener != null) {
                            listener.loadSuccess(PicsJoinAdPartAdmob.this);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (listener != null) {
                            // Every load error is reported as type 0; the AdMob error details are
                            // not passed on.
                            listener.loadFailed(PicsJoinAdPartAdmob.this, 0);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }
                });
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public void showAd(Activity activity, ViewGroup rootView, OnBannerAdShowListener showListener) {
        // When the ad is not loaded, onAdShowFail is reported; the null-view case below returns
        // without calling the listener.
        if (!isLoaded) {
            if (showListener != null) {
                showListener.onAdShowFail(this);
            }
            return;
        }
        if (mAdView == null) {
            return;
        }
        if (!isLoaded) {
            return;
        }
        // A view can have only one parent, so the banner is taken out of any container it was
        // shown in before. removeAllViews on that old parent clears all of its children, and any
        // exception from the cast or removal is ignored.
        rootView.removeAllViews();
        try {
            ViewGroup parent = (ViewGroup) mAdView.getParent();
            if (parent != null) {
                int cnt = parent.getChildCount();
                if (cnt > 0) {
                    parent.removeAllViews();
                }
            }
        } catch (Exception e) {
        }
        rootView.addView(mAdView);
        if (showListener != null) {
            showListener.onAdShowed(this);
        }
    }

    @Override
    public void startAutoRefresh() {

    }

    @Override
    public void stopAutoRefresh() {
    }

    /**
     * Releases the AdMob view and drops the reference; loadAd calls this first, so an instance
     * holds at most one view.
     */
    @Override
    public void destory() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = null;
    }

    private AdSize getAdSize(Context context) {
        // Determine the screen width to use for the ad width.
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels are converted to dp and rounded to the nearest whole number. For example, 1080 px
        // at density 2.625 gives 411.43, and adding 0.5 and truncating gives 411 dp.
        int adWidth = (int) (widthPixels / density + 0.5f);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }
}
