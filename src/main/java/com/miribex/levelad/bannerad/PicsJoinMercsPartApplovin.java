/*
 * Wraps an AppLovin MAX MREC view as a banner source. loadAd builds a new 300x250 dp view,
 * requests an ad with auto-refresh paused, and reports success or failure to the caller's
 * listener. showAd moves the loaded view into the given container and resumes refresh. The
 * isLoaded flag links the two calls: only the load callback sets it and every showAd clears it, so
 * each load allows at most one show.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class PicsJoinMercsPartApplovin extends PicsJoinBannerAd {
    /**
     * Null before the first load and after destory, and replaced on every loadAd, so the start and
     * stop refresh methods do nothing without a loaded view.
     */
    private MaxAdView mAdView;
    String mPid;
    /**
     * Set only by onAdLoaded; showAd clears it whether or not it displayed anything.
     */
    boolean isLoaded=false;

    public PicsJoinMercsPartApplovin(String pid) {
        this.mPid = pid;
    }


    @Override
    public void loadAd(Activity activity, OnBannerAdLoadListener listener) {
        // A fresh view is created on every load call, and a view from an earlier load is
        // destroyed first.
        destory();
        mAdView = new MaxAdView( mPid, MaxAdFormat.MREC, activity );
        mAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                isLoaded=true;
                if(listener!=null) {
                    listener.loadSuccess(PicsJoinMercsPartApplovin.this);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if(listener!=null){
                    // Every load failure is reported with error code 0; the MaxError details are
                    // not passed on.
                    listener.loadFailed(PicsJoinMercsPartApplovin.this, 0);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }
        });
        // ConstraintLayout positions its children by id, so the view gets a generated one.
        mAdView.setId(ViewCompat.generateViewId());
        // 300x250 dp is the MREC size; dpToPx converts it for the screen density, so 300 dp
        // becomes 900 px at density 3.
        int width = AppLovinSdkUtils.dpToPx( activity, 300 );
        int height = AppLovinSdkUtils.dpToPx( activity, 250 );
        mAdView.setLayoutParams(new ConstraintLayout.LayoutParams(width, height ));
        mAdView.setBackgroundColor(Color.BLACK);
        // The extra parameter lets the stopAutoRefresh below pause refresh at once, so the view
        // does not refresh before showAd restarts it.
        mAdView.setExtraParameter( "allow_pause_auto_refresh_immediately", "true" );
        mAdView.stopAutoRefresh();
        mAdView.loadAd();
    }

    @Override
    public void showAd(Activity activity, ViewGroup parentView, OnBannerAdShowListener listener) {
        if(mAdView!=null&&isLoaded) {
            // The container is emptied first, so the ad replaces whatever it held.
            parentView.removeAllViews();
            // A view can have only one parent and addView throws if it already has one, so a
            // parent left from an earlier show is emptied first; this removes all of that parent's
            // children, not only the ad view.
            ViewGroup parent = (ViewGroup) mAdView.getParent();
            if(parent!=null&&parent.getChildCount()>0){
                parent.removeAllViews();
            }
            parentView.addView(mAdView);
            mAdView.startAutoRefresh();
            if(listener!=null) {
                listener.onAdShowed(this);
            }
        }
        // Cleared even when nothing was shown, so every show attempt needs a fresh load after it.
        isLoaded=false;
    }

    @Override
    public void destory() {
        if (mAdView != null) {
                // destroy releases the SDK view, and the field is nulled so that later refresh
                // calls become no-ops until the next load.
                mAdView.destroy();
        }		mAdView=null;
    }

    @Override
    public void startAutoRefresh() {
        if (mAdView != null) {
            mAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        if (mAdView != null) {
            mAdView.stopAutoRefresh();
        }
    }
}
