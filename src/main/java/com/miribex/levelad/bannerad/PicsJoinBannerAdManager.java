/*
 * Runs a waterfall of banner networks for one placement id, with one shared manager for each id.
 * loadAd builds the network list from LevelAdIdsBuild on a background thread, queues one
 * PicsJoinBannerAd per entry, and tries them in order. Each failure polls the next network, and
 * the first success stores mLoadedAd and clears the queue. showAd shows a ready ad at once, or
 * starts a load and polls until an ad arrives or the wait runs out. isLoading, isLoaded and
 * mLoadedAd are shared by the load chain and the show helpers.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.LevelAdIdsBuild;
import com.miribex.utils.CachedThreadExecutor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PicsJoinBannerAdManager {

    /**
     * One manager per placement id, created on first request; this class never removes entries.
     */
    private static HashMap<String, PicsJoinBannerAdManager> sInstances = new HashMap<>();
    private String mPId;
    /**
     * Application context saved by loadAd and used only for debug toasts.
     */
    private Context mContext;
    /**
     * When true, each stage (start load, loaded, load fail, show) pops a toast with the placement
     * id and the network id.
     */
    private boolean isShowToast = false;

    /**
     * Builds the network list off the main thread, then passes it to listener on the main thread,
     * so the load chain always starts on the main thread.
     */
    void initAdConfig(final Context context, final AdSetUpListener listener) {
        CachedThreadExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LevelAdIdsBuild levelAdIdsBuild = LevelAdIdsBuild.creatLevelAdisBuild(context, mPId);
                List<LevelAdIdsBuild.IdsInfo> ids = levelAdIdsBuild.getIdlist();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdSetUpFinish(ids);
                        }
                    }
                });
            }
        });
    }

    private PicsJoinBannerAdManager(String pid) {
        mPId = pid;
    }

    /**
     * Creates the manager for pid lazily; later calls with the same pid return the same object.
     */
    public static PicsJoinBannerAdManager getInstance(String pid) {
        if (sInstances.get(pid) == null) {
            sInstances.put(pid, new PicsJoinBannerAdManager(pid));
        }
        return sInstances.get(pid);
    }

    public void setShowToast(boolean showToast) {
        isShowToast = showToast;
    }

    /**
     * isLoading stays true from the config build through the last network attempt; isLoaded
     * together with mLoadedAd means an ad is ready to show.
     */
    boolean isLoading = false;
    boolean isLoaded = false;

    public void loadAd(final Activity activity, final OnBannerAdManagerLoadListener listener) {
        // A call made while a load is running returns without calling its listener, so that caller
        // never hears the result.
        if (isLoading) {
            return;
        }
        // An ad that is already waiting is reported at once, with no new load.
        if (isLoaded && mLoadedAd != null) {
            if (listener != null) {
                listener.loadSucc();
            }
            return;
        }
        mContext = activity.getApplicationContext();
        // The queue empties as ads are polled and when one loads, so after each pass the config
        // is built again and new ad objects are created.
        if (mWaterfallAdList != null && mWaterfallAdList.size() > 0) {
            loadAdActure(activity, listener);
        } else {
            // Set while the config is built too, so a second loadAd does not build it again.
            isLoading = true;
            initAdConfig(activity.getApplicationContext(), new AdSetUpListener() {

                @Override
                public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> list) {
                    // With an empty or null config the listener is never called and isLoading
                    // goes back to false.
                    isLoading = false;
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            LevelAdIdsBuild.IdsInfo info = list.get(i);
                            // The factory picks AdMob or AppLovin from the entry's type and gives
                            // each ad the entry's own id.
                            PicsJoinBannerAd picsJoinAd = BannerAdCreate.creatBannerAd(activity.getApplicationContext(), info.getAdtype(), info.getId());
                            mWaterfallAdList.add(picsJoinAd);
                        }
                        // Networks are tried in the order the config lists them.
                        loadAdActure(activity, listener);
                    }
                }
            });
        }
    }

    /**
     * The ad that is ready to show. A success sets it, and handing it to showAd clears it, so each
     * loaded ad is shown at most once.
     */
    PicsJoinBannerAd mLoadedAd;

    /**
     * Listener given to each network in the chain. It carries the activity and the caller's
     * listener, so a failure can start the next network with the same ones.
     */
    class AdLoaderListenr implements PicsJoinBannerAd.OnBannerAdLoadListener {

        Activity mInnerActivity;
        OnBannerAdManagerLoadListener mInnerLoadListener;

        public AdLoaderListenr(Activity activity, OnBannerAdManagerLoadListener listener) {
            mInnerActivity = activity;
            mInnerLoadListener = listener;
        }

        @Override
        public void loadSuccess(final PicsJoinBannerAd ad) {
            isLoaded = true;
            isLoading = false;
            mLoadedAd = ad;
            // The networks not tried are dropped, so the next load starts again from the first.
            mWaterfallAdList.clear();
            if (isShowToast) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(mContext, mPId + ":" + ad.mPid + ": loaded", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // The activity is dropped once the chain ends, so this listener keeps no reference to
            // it.
            mInnerActivity = null;
            if (mInnerLoadListener != null) {
                mInnerLoadListener.loadSucc();
            }
        }

        @Override
        public void loadFailed(final PicsJoinBannerAd ad, int errorCode) {
            // A failure moves on to the next queued network. For example, with AdMob then AppLovin
            // configured, AdMob is polled first; if AdMob fails, AppLovin is polled and loaded. If
            // AppLovin also fails, the poll returns null and loadFail(0) is reported.
            final PicsJoinBannerAd nextAd = mWaterfallAdList.poll();
            if (nextAd != null) {
                // Counts the fallbacks in this pass; loadAdActure resets it to 0.
                mIndex++;
                if (isShowToast) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, mPId + ":" + nextAd.mPid + ": start load", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                // Each network gets a new listener that holds the same activity and caller
                // listener.
                nextAd.loadAd(mInnerActivity, new AdLoaderListenr(mInnerActivity, mInnerLoadListener));
            } else {
                if (isShowToast) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, mPId + ":" + ad.mPid + ": load fail", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                // With the queue empty the whole pass has failed, so the state is reset and the
                // next loadAd builds the config again.
                mLoadedAd = null;
                isLoaded = false;
                isLoading = false;
                mInnerActivity = null;
                if (mInnerLoadListener != null) {
                    mInnerLoadListener.loadFail(0);
                }
            }
        }
    }

    int mIndex = 0;

    /**
     * Networks not yet tried in the current pass: drained by poll and cleared on success.
     */
    Queue<PicsJoinBannerAd> mWaterfallAdList = new LinkedList<>();

    /**
     * Starts the chain with the head of the queue; an empty queue returns without setting
     * isLoading or calling listener.
     */
    private void loadAdActure(Activity activity, OnBannerAdManagerLoadListener listener) {
        if (mWaterfallAdList.size() == 0) {
            return;
        }
        isLoading = true;
        mIndex = 0;
        final PicsJoinBannerAd ad = mWaterfallAdList.poll();
        if (isShowToast) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(mContext, mPId + ":" + ad.mPid + ": start load", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            });
        }
        ad.loadAd(activity, new AdLoaderListenr(activity, listener));
    }

    /**
     * Each call uses a fresh helper, so separate show calls keep their own timers and listeners.
     */
    public void showAd(final Activity activity, long overTime, final ViewGroup viewGroup, final OnBannerAdManagerShowAdListener onShowAdListener) {
        new BannerAdShowHelper().showAd(activity, overTime, viewGroup, onShowAdListener);
    }

    class BannerAdShowHelper {

        OnInnerBannerAdShowListener mBannerAdShowListener;
        long mPastTime ;

        /**
         * Handler() binds to the looper of the thread that creates the helper, and the timeout
         * polls run on that thread.
         */
        Handler handler = new Handler();

        public void showAd(final Activity activity, final long overTime, final ViewGroup viewGroup, final OnBannerAdManagerShowAdListener onShowAdListener) {
            mPastTime = 0;
            mBannerAdShowListener = new OnInnerBannerAdShowListener(onShowAdListener);

            // While a load is running, the caller gets reloadAd, and with a positive overTime the
            // helper waits for the result.
            if (isLoading) {
                if (onShowAdListener != null) {
                    onShowAdListener.reloadAd();
                }
                if (overTime > 0) {
                    doOverTimeBeat(activity, overTime, viewGroup, mBannerAdShowListener);
                }
                return;
            }

            // The ready ad is handed over and cleared at once, so a second show finds nothing and
            // starts a reload.
            if (mLoadedAd != null && isLoaded) {
                if (PicsJoinBannerAdManager.this.isShowToast) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, mPId + ":" + mLoadedAd.mPid + ": show", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                mLoadedAd.showAd(activity, viewGroup, mBannerAdShowListener);
                mLoadedAd = null;
                return;
            }
            if (onShowAdListener != null) {
                onShowAdListener.reloadAd();
            }
            // The load starts with no listener, so its result reaches this caller only through the
            // timeout poll. With overTime of 0 or less, this call never shows the ad.
            loadAd(activity, null);
            if (overTime > 0) {
                doOverTimeBeat(activity, overTime, viewGroup, mBannerAdShowListener);
            }
        }

        // Polls every 300 ms until an ad is loaded or the wait time runs out.
        private void doOverTimeBeat(final Activity activity, final long overTime, ViewGroup viewGroup, OnInnerBannerAdShowListener onShowAdListener) {
            // mPastTime is advanced before each 300 ms wait. For example, overTime 1000 checks at
            // 300, 600, 900 and 1200 ms, and the 1200 check times out if no ad has arrived.
            mPastTime += 300;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPastTime < overTime && mLoadedAd == null) {
                        doOverTimeBeat(activity, overTime, viewGroup, onShowAdListener);
                    } else if (mPastTime >= overTime && mLoadedAd == null) {
                        if (onShowAdListener != null) {
                            onShowAdListener.onAdTimeOut();
                        }
                    } else if (mLoadedAd != null) {
                        if (isShowToast) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(mContext, mPId + ":" + mLoadedAd.mPid + ": show", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                        // An ad that arrived during the wait is shown here, with this helper's
                        // show listener.
                        mLoadedAd.showAd(activity, viewGroup, onShowAdListener);
                        mLoadedAd = null;
                    }
                }
            }, 300);
        }
    }

    /**
     * Passes show results to the caller and resets the manager's state, so the next loadAd starts
     * from scratch; a timeout leaves a load still running to finish.
     */
    class OnInnerBannerAdShowListener implements PicsJoinBannerAd.OnBannerAdShowListener {

        /**
         * The caller's listener, which may be null; every callback checks it first.
         */
        OnBannerAdManagerShowAdListener adManagerShowAdListener;

        public OnInnerBannerAdShowListener(OnBannerAdManagerShowAdListener onBannerAdManagerShowAdListener) {
            adManagerShowAdListener = onBannerAdManagerShowAdListener;
        }

        @Override
        public void onAdShowed(PicsJoinBannerAd ad) {
            if (adManagerShowAdListener != null) {
                adManagerShowAdListener.showSucc(ad);
            }
            mLoadedAd = null;
            isLoaded = false;
            isLoading = false;
        }

        @Override
        public void onAdShowFail(PicsJoinBannerAd ad) {
            if (adManagerShowAdListener != null) {
                // showFail gets 0 for a failed or missing ad and -1 from onAdTimeOut.
                adManagerShowAdListener.showFail(0);
            }
            mLoadedAd = null;
            isLoaded = false;
            isLoading = false;
        }

        @Override
        public void onClicked(PicsJoinBannerAd ad) {
            if (adManagerShowAdListener != null) {
                adManagerShowAdListener.onAdClick();
            }
        }

        @Override
        public void onAdNull(PicsJoinBannerAd ad) {
            if (adManagerShowAdListener != null) {
                adManagerShowAdListener.showFail(0);
            }
            mLoadedAd = null;
            isLoaded = false;
            isLoading = false;
        }

        /**
         * Called by the timeout poll. It reports showFail(-1), not the caller listener's own
         * onAdTimeOut method.
         */
        public void onAdTimeOut() {
            if (adManagerShowAdListener != null) {
                adManagerShowAdListener.showFail(-1);
            }
            // isLoading is left set: a load still running ends its chain itself.
            mLoadedAd = null;
            isLoaded = false;
        }
    }

    /**
     * loadSucc carries no ad; the ready ad stays inside the manager until showAd.
     */
    public interface OnBannerAdManagerLoadListener {
        void loadSucc();

        void loadFail(int errorCode);
    }


    public interface OnBannerAdManagerShowAdListener {
        void showSucc(PicsJoinBannerAd ad);

        void showFail(int erroCode);

        void onAdColse();

        void onAdClick();

        /**
         * Called when showAd finds no ready ad, either while a load is running or just before it
         * starts one.
         */
        void reloadAd();

        void onAdTimeOut();
    }

}
