/*
 * Loads AdMob native ads for the ad layer. loadAd starts one AdLoader request whose callbacks set
 * the load flags and notify the load listener. The view-based showAd later inflates the caller's
 * layout and binds the loaded ad into it, and dispose destroys that ad. Until a load has
 * succeeded, showAd has nothing to bind and reports onAdNull.
 */
package com.miribex.levelad.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.miribex.adlib.R;

/**
 * The default native source: loads one AdMob native ad and shows it in the caller's layout, whose
 * root is a NativeAdView holding the com.miribex.adlib.R ids.
 */
public class NativeAdPartAdmob extends INativeAd {
    /**
     * The last ad handed to onNativeAdLoaded; null before any load succeeds and again after
     * dispose.
     */
    private NativeAd mLoadedNativeAd;

    /**
     * context is not used; the ad unit id goes to the inherited mPid, which each loadAd passes to
     * the loader.
     */
    public NativeAdPartAdmob(Context context, String pid) {
        mPid = pid;
        setAllowedLoad(initallow());
    }

    @Override
    public void loadAd(Context context, OnNativeAdLoadListener loadListener) {
        setOnNativeAdLoadListener(loadListener);
        // The same object is loaded again each round, so the flags the timeout reads start clear.
        setLoadSuccess(false);
        setLoadFailed(false);
        // A new loader is built on every call and not kept; its callbacks reach this object
        // through NativeAdPartAdmob.this.
        AdLoader adLoader = new AdLoader.Builder(context, mPid)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        mLoadedNativeAd = nativeAd;
                        setLoadSuccess(true);
                        if (listener != null) {
                            listener.loadSuccess(NativeAdPartAdmob.this);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The AdMob error is not passed on; the load listener always gets code 0.
                        setLoadFailed(true);
                        if (listener != null) {
                            listener.loadFailed(NativeAdPartAdmob.this, 0);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        // Clicks go to whatever show listener the last showAd stored, so a click
                        // before any showAd reaches no one.
                        if (showlistener != null) {
                            showlistener.onClicked();
                        }
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void showAd(Activity activity, ViewGroup viewGroup, int layoutId, OnNativeAdShowListener showAdListener) {
        showlistener = showAdListener;
        // With nothing loaded, or after dispose, the container is left unchanged and only onAdNull
        // fires.
        if (mLoadedNativeAd == null) {
            if (showAdListener != null) {
                showAdListener.onAdNull();
            }
            return;
        }
        // Inflated without attaching so it can be filled before it replaces the container's
        // content; a layout whose root is not a NativeAdView throws ClassCastException here, and
        // missing ids throw NullPointerException below.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(activity).inflate(layoutId, viewGroup, false);
        ((TextView) adView.findViewById(R.id.ad_headline)).setText(mLoadedNativeAd.getHeadline());
        ((TextView) adView.findViewById(R.id.ad_body)).setText(mLoadedNativeAd.getBody());
        ((TextView) adView.findViewById(R.id.ad_call_to_action)).setText(mLoadedNativeAd.getCallToAction());
        // Registers the filled view with the SDK, which then tracks impressions and clicks on it.
        adView.setNativeAd(mLoadedNativeAd);
        // Clears any earlier ad view so the container holds only this one.
        viewGroup.removeAllViews();
        viewGroup.addView(adView);
        // Fired once the view is added, not on an impression recorded by the SDK.
        if (showAdListener != null) {
            showAdListener.onAdImpressing();
        }
    }

    @Override
    public void showAd(OnNativeAdShowListener showAdListener) {

    }

    @Override
    public void setOnNativeAdLoadListener(OnNativeAdLoadListener loadListener) {
        listener = loadListener;
    }

    @Override
    public String getClassname() {
        return "admob_native";
    }

    @Override
    public int getShowPriority() {
        return 1;
    }

    @Override
    public boolean initallow() {
        return true;
    }

    @Override
    public void dispose() {
        // Clearing the field means a later showAd reports onAdNull until loadAd succeeds again.
        if (mLoadedNativeAd != null) {
            mLoadedNativeAd.destroy();
        }
        mLoadedNativeAd = null;
    }
}
