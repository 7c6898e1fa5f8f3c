/*
 * Wraps one AppLovin MAX interstitial ad unit, named by the pid given at construction, behind the
 * PicsJoinIntAd load and show contract. loadAd creates the MaxInterstitialAd at once, but it
 * attaches the listener and starts the load on the main looper. Load results go to the listener
 * passed to loadAd. Display, hide, click and display-failure events go to the show listener that
 * showAd stores. A caller is expected to call loadAd, wait for loadSuccess, and then call showAd
 * on the same instance.
 */
package com.miribex.levelad.intad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class PicsJoinIntAdPartApplovin extends PicsJoinIntAd {

    private Handler handler=new Handler();
    private MaxInterstitialAd mInterstitialAd;
    /**
     * Network name of the most recently loaded ad, as reported by MAX; it stays empty until
     * onAdLoaded runs.
     */
    String networkName= "";
    public PicsJoinIntAdPartApplovin(String pid){
        this.mPid=pid;
    }

    /**
     * Set only by showAd, so the null checks drop any display, hide or click event that arrives
     * before showAd is called.
     */
    OnIntAdShowListener mAdShowListener;
    @Override
    public void loadAd(final Activity activity, final OnIntAdLoadListener listener) {

        // The ad object is created on the calling thread, so showAd can see it right away, while
        // setListener and loadAd below run later on the main thread; a showAd call in between
        // finds the ad not ready and reports onAdNull.
        mInterstitialAd = new MaxInterstitialAd(mPid, activity);
        new Handler(Looper.getMainLooper()).post(new Runnable()  {
            @Override
            public void run() {
                MaxAdListener maxAdListener= new MaxAdListener() {

                    @Override
                    public void onAdLoaded(MaxAd maxAd) {
                        Log.d("partapplovin", "intad_part_applovin: loaded");
                        maxAd.getAdUnitId();
                        maxAd.getNetworkName();
                        maxAd.getNetworkPlacement();

                        networkName=maxAd.getNetworkName();
                        if(listener!=null){
                            listener.loadSuccess(PicsJoinIntAdPartApplovin.this);
                        }
                    }
                    @Override
                    public void onAdDisplayed(MaxAd maxAd) {
                        Log.d("partapplovin", "intad_part_applovin: showed");
                        if(mAdShowListener!=null){
                            mAdShowListener.onAdShowed(PicsJoinIntAdPartApplovin.this);
                        }
                    }
                    @Override
                    public void onAdHidden(MaxAd maxAd) {
                        if(mAdShowListener!=null){
                            mAdShowListener.onAdClose(PicsJoinIntAdPartApplovin.this);
                        }
                    }
                    @Override
                    public void onAdClicked(MaxAd maxAd) {
                        if(mAdShowListener!=null){
                            mAdShowListener.onClicked(PicsJoinIntAdPartApplovin.this);
                        }
                    }

                    @Override
                    public void onAdLoadFailed(String s, MaxError error) {
                        error.getWaterfall();
                        Log.d("partapplovin", "intad_part_applovin: loadError:"+error.getAdLoadFailureInfo());
                        if(listener!=null){
                            // The MAX error is not passed on; every load failure reaches the
                            // caller with code 0.
                            listener.loadFailed(PicsJoinIntAdPartApplovin.this,0);
                        }
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                        if(mAdShowListener!=null){
                            mAdShowListener.onAdShowFail(PicsJoinIntAdPartApplovin.this);
                        }
                    }

                };
                mInterstitialAd.setListener(maxAdListener);
                mInterstitialAd.loadAd();
            }
        });

    }

    @Override
    public void showAd(final Activity context, OnIntAdShowListener showListener) {
        this.mAdShowListener=showListener;
        // The two conditions are exact opposites, so each call either reports onAdNull or shows
        // the ad, never both.
        if(mInterstitialAd==null||(!mInterstitialAd.isReady())){
            mAdShowListener.onAdNull(PicsJoinIntAdPartApplovin.this);
        }
        if(mInterstitialAd!=null&&mInterstitialAd.isReady()){

            mInterstitialAd.showAd();
        }

    }
}
