/*
 * Wraps an AppLovin MAX banner view as one network in the waterfall. loadAd destroys any earlier
 * view, creates a MaxAdView for mPid with a full-width adaptive layout and a listener, and loads
 * it with auto refresh stopped. Only the first successful load of an instance reports loadSuccess;
 * later loads only set isLoaded. showAd moves the view into the caller's container and starts auto
 * refresh. It then clears isLoaded whether or not it showed, so each load allows one show.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Date;

public class PicsJoinAdPartApplovin extends PicsJoinBannerAd {
    String TAG = "PicsJoinAdPartApplovin";

    public PicsJoinAdPartApplovin(String pid) {
        this.mPid = pid;
    }

    /**
     * Current MAX view: null before the first load and after destory.
     */
    MaxAdView mMaxAdView;
    boolean isLoaded = false;
    /**
     * Becomes true on the first onAdLoaded and is never cleared, so loadSuccess fires at most once
     * for each instance, even across repeated loadAd calls.
     */
    boolean mEverLoaded = false;

    @Override
    public void loadAd(final Activity activity, final OnBannerAdLoadListener listener) {
        isLoaded = false;
        // A view from an earlier load is destroyed, so it keeps no listener, activity or refresh.
        destory();
        // Built with the activity itself, not the application context.
        mMaxAdView = new MaxAdView(mPid, activity);

        mMaxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                ad.getRevenue();
            }
        });

        mMaxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                Log.v(TAG, "onAdExpanded");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                Log.v(TAG, "onAdCollapsed");
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.v(TAG, "onAdLoaded");
                // Set on every load, including auto-refresh loads after the banner is on screen,
                // so a later showAd can attach the view again.
                isLoaded = true;
                Date date = new Date();
                if (!mEverLoaded) {
                    // Auto refresh is stopped again after the first load, so the banner does not
                    // refresh before showAd starts it.
                    mMaxAdView.stopAutoRefresh();
                    if (listener != null) {
                        listener.loadSuccess(PicsJoinAdPartApplovin.this);
                    }
                }
                mEverLoaded = true;
                Log.v(TAG, "onAdLoaded " + date.getTime());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.v(TAG, "onAdDisplayed");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.v(TAG, "onAdHidden");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.v(TAG, "onAdClicked");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.v(TAG, "onAdLoadFailed");
                if (listener != null) {
                    // Every failure is reported as type 0, whatever the MaxError says.
                    listener.loadFailed(PicsJoinAdPartApplovin.this, 0);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.v(TAG, "onAdDisplayFailed");
            }
        });
        // Stretch to the width of the screen for banners to be fully functional
        int height = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
        // The height is the adaptive banner height converted from dp to pixels, and the width
        // matches the parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        mMaxAdView.setLayoutParams(params);
        mMaxAdView.setExtraParameter("adaptive_banner", "true");
        // Load the ad
        mMaxAdView.stopAutoRefresh();
        mMaxAdView.loadAd();
    }

    @Override
    public void showAd(Activity activity, ViewGroup rootView, OnBannerAdShowListener showListener) {
        // Showing needs both a view and a loaded ad; if either is missing, nothing is attached and
        // no show listener is called.
        if (mMaxAdView != null && isLoaded) {
            rootView.removeAllViews();
            try {
                ViewGroup parent = (ViewGroup) mMaxAdView.getParent();
                if (parent != null) {
                    int cnt = parent.getChildCount();
                    if (cnt > 0) {
                        parent.removeAllViews();
                    }
                }
            } catch (Exception e) {
            }
            // Added only after the view has left its previous parent, since a view can have only
            // one parent.
            rootView.addView(mMaxAdView);
            //begin auto refresh
            mMaxAdView.startAutoRefresh();

            if (showListener != null) {
                showListener.onAdShowed(this);
            }
        }

        // Cleared even when nothing was shown, so a second showAd needs another load or refresh
        // first.
        isLoaded = false;
    }

    @Override
    public void startAutoRefresh() {
        // Does nothing before the first load or after destory, when the view is null.
        if (mMaxAdView != null) {
            mMaxAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        if (mMaxAdView != null) {
            mMaxAdView.stopAutoRefresh();
        }
    }

    @Override
    public void destory() {
        // Releases the MAX view, together with its listener and refresh, and drops the reference.
        if (mMaxAdView != null) {
            mMaxAdView.destroy();
        }
        mMaxAdView = null;
    }
}
