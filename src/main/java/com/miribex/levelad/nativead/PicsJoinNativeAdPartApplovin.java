/*
 * Wraps an AppLovin MAX native ad behind INativeAd. loadAd creates a fresh MaxNativeAdLoader for
 * mPid, starts a load, keeps the returned MaxAd and reports success or failure to the given load
 * listener. showAd must follow a successful load: it builds a MaxNativeAdView from the caller's
 * layout, renders the stored ad into it, makes it the parent's only child and logs the ad through
 * AdFirebaseEvent. The loader listener also forwards clicks to showlistener, which showAd sets.
 * mContext is shared by both paths: loadAd sets it, and the show path fills it from the activity's
 * application context if it is still null.
 */
package com.miribex.levelad.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.miribex.adlib.R;
import com.miribex.utils.AdFirebaseEvent;

public class PicsJoinNativeAdPartApplovin extends INativeAd {
    /**
     * Replaced on every loadAd; it stays null until the first load starts, and showAd treats null
     * as no ad.
     */
    private MaxNativeAdLoader nativeAdLoader;
    /**
     * Set only in onNativeAdLoaded, so a null value here means no load has succeeded yet.
     */
    private MaxAd mLoadedNativeAd;

    private Context mContext;

    public PicsJoinNativeAdPartApplovin(String pid) {
        mPid = pid;
    }

    @Override
    public void loadAd(Context mContext, OnNativeAdLoadListener loaderListener) {
        this.mContext = mContext;
         nativeAdLoader = new MaxNativeAdLoader(mPid, mContext);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
                super.onNativeAdLoaded(maxNativeAdView, maxAd);
                mLoadedNativeAd = maxAd;
                if (loaderListener != null) {
                    loaderListener.loadSuccess(PicsJoinNativeAdPartApplovin.this);
                }
            }

            @Override
            public void onNativeAdLoadFailed(String s, MaxError maxError) {
                super.onNativeAdLoadFailed(s, maxError);
                if (loaderListener != null) {
                    // The MaxError is not passed on; the listener always receives code 0.
                    loaderListener.loadFailed(PicsJoinNativeAdPartApplovin.this, 0);
                }
            }

            @Override
            public void onNativeAdClicked(MaxAd maxAd) {
                super.onNativeAdClicked(maxAd);
                // showlistener is read when the click happens, so it reaches whichever listener
                // the latest showAd call stored.
                if (showlistener != null)
                    showlistener.onClicked();
            }
        });

        // Results come back through the listener attached above, which is why it is set before the
        // load starts.
        nativeAdLoader.loadAd();
        

    }

    @Override
    public void showAd(Activity activity, ViewGroup parentView, int layoutRes, OnNativeAdShowListener showListener) {
       showlistener = showListener;
       // With no loader, or a load that has not succeeded, there is no ad to render, so the
       // listener hears onAdNull.
       if (nativeAdLoader == null || mLoadedNativeAd == null) {
           if (showListener != null)
               showListener.onAdNull();
           return;
       }
        MaxNativeAdView nativeAdView = populateUnifiedNativeAdView(activity, layoutRes);
       if (nativeAdView != null) {
           nativeAdLoader.render(nativeAdView, mLoadedNativeAd);
           // Clearing the parent first means repeated shows replace the ad view rather than
           // stacking several.
           parentView.removeAllViews();
           parentView.addView(nativeAdView);
           if (showListener != null)
               showListener.onAdImpressing();

           // Any exception while reading the application context is swallowed, leaving mContext
           // unchanged.
           try {
               if (mContext == null)
                   mContext = activity.getApplicationContext();
           }catch (Exception e) {}
           AdFirebaseEvent.logMaxAdEvent(mContext, mLoadedNativeAd);


       }
    }

    private MaxNativeAdView populateUnifiedNativeAdView(Activity activity, int layoutRes) {
        // The layout behind layoutRes must contain these ids, which map the headline, body, icon,
        // media container and call-to-action slots.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutRes)
                .setTitleTextViewId(R.id.ad_headline)
                .setBodyTextViewId(R.id.ad_body)
                .setIconImageViewId(R.id.ad_app_icon)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setCallToActionButtonId(R.id.ad_call_to_action)
                .build();
        try {
            if (mContext == null)
                mContext = activity.getApplicationContext();
        }catch (Exception e) {}
        // The view is built on mContext, which is the loadAd context or the application context,
        // not on the activity itself.
        MaxNativeAdView nativeAdView = new MaxNativeAdView(binder, mContext);

        return nativeAdView;
    }

    /**
     * This overload does nothing; rendering needs the version that takes an activity, parent and
     * layout.
     */
    @Override
    public void showAd(OnNativeAdShowListener listener) {

    }

    /**
     * These overrides return fixed values: a null class name, initallow false, allowedLoad true
     * and show priority 0.
     */
    @Override
    public String getClassname() {
        return null;
    }

    @Override
    public boolean initallow() {
        return false;
    }

    @Override
    public boolean allowedLoad() {
        return true;
    }

    @Override
    public int getShowPriority() {
        return 0;
    }

    /**
     * Nothing is released here; the loader and the loaded ad stay referenced.
     */
    @Override
    public void dispose() {

    }

    /**
     * The argument is ignored; the load listener is passed to loadAd instead.
     */
    @Override
    public void setOnNativeAdLoadListener(OnNativeAdLoadListener loadListener) {

    }
}
