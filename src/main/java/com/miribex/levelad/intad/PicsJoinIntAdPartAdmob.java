/*
 * Adapts an AdMob interstitial to the PicsJoinIntAd contract. loadAd requests an ad for the unit
 * id in mPid and stores it on success. showAd attaches a full-screen callback that maps AdMob's
 * dismiss, failure, show and click events onto the listener, then displays the ad. Load failures
 * are reported with code 0 and only their message is logged; showing with no stored ad reports
 * onAdNull.
 */
package com.miribex.levelad.intad;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class PicsJoinIntAdPartAdmob extends PicsJoinIntAd {
    /**
     * Set by a successful load and cleared right after show is called; null means there is nothing
     * to show.
     */
    private InterstitialAd mAmInterstitialAd;
    public PicsJoinIntAdPartAdmob(String pid) {
        super();
        mPid = pid;
    }

    @Override
    public void loadAd(Activity activity, OnIntAdLoadListener listener) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The request uses the application context, so the load does not hold the activity; the
        // activity is needed only at show time.
        InterstitialAd.load(activity.getApplicationContext(),mPid, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mAmInterstitialAd reference will be null until
                // an ad is loaded.
                Log.d("partadmob","intad_part_admob: loaded");
                // A later successful load replaces any ad still held.
                mAmInterstitialAd = interstitialAd;
                if(listener!=null) {
                    listener.loadSuccess(PicsJoinIntAdPartAdmob.this);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("partadmob","intad_part_admob: loadError:"+loadAdError.getMessage());
                if(listener!=null) {
                    listener.loadFailed(PicsJoinIntAdPartAdmob.this,0);
                }
            }
        });
        // Logged as soon as the request is made; the load callbacks come later, so this line
        // prints before loaded or loadError.
        Log.d("partadmob","intad_part_admob: request");
    }

    @Override
    public void showAd(Activity activity, OnIntAdShowListener listener) {
        // Without a stored ad the listener hears onAdNull and no callback is attached.
        if(mAmInterstitialAd==null){
            if(listener!=null) {
                listener.onAdNull(this);
            }
            return ;
        }
        // The callback is attached before show, so events from this display reach the listener.
        mAmInterstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("partadmob", "onAdClosed: ");
                        if(listener!=null) {
                            listener.onAdClose(PicsJoinIntAdPartAdmob.this);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        if(listener!=null) {
                            listener.onAdShowFail(PicsJoinIntAdPartAdmob.this);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("partadmob","intad_part_admob: showed");
                        if(listener!=null) {
                            listener.onAdShowed(PicsJoinIntAdPartAdmob.this);
                        }
                    }

                    // Clicks reach the listener as onClicked.
                    public void onAdClicked(){
                        if(listener!=null) {
                            listener.onClicked(PicsJoinIntAdPartAdmob.this);
                        }
                    }
                });
        // show uses the given activity to host the full-screen ad.
        mAmInterstitialAd.show(activity);
        // An interstitial shows once, so the next showAd without a new load reports onAdNull.
        mAmInterstitialAd = null;
    }
}
