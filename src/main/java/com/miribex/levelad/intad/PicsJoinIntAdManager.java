/*
 * Keeps one interstitial loader per placement id and runs a waterfall over it. The first loadAd
 * reads the source list for the id on a background thread, builds one source per entry, and tries
 * them in order until one loads. The loaded source is held until showAd displays it; if none is
 * ready, showAd starts a load and can poll every 300 ms until an ad arrives or beatTime runs out.
 * The isLoading and isLoaded flags gate both paths, and load failure, show success and show
 * failure clear them.
 */
package com.miribex.levelad.intad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.LevelAdIdsBuild;
import com.miribex.utils.CachedThreadExecutor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PicsJoinIntAdManager {
    static String TAG="IntAdManager";

    public interface OnIntAdManagerLoadListener {
        public void loadSucc();
        public void loadFail(int erroCode);

    }

    public interface OnIntAdManagerShowAdListener {
        public void reloadAd();
        public void showSucc();
        public void showFail(int erroCode);
        public void onAdClick();
        public void onAdColse();

        public void onAdTimeOut();

    }

    /**
     * Shared by all callers in the process; getInstace adds an entry on first use and never
     * removes it.
     */
    private static HashMap<String, PicsJoinIntAdManager> sInstances = new HashMap<String, PicsJoinIntAdManager>();

    /**
     * The waterfall queue is drained by poll as sources are tried and emptied when one loads. Once
     * it is empty, loadAd builds it again from the config.
     */
    Queue<PicsJoinIntAd> mWaterfallAdList = new LinkedList<PicsJoinIntAd>();
    private Context mContext;
    private String mPId;
    /**
     * The source whose load succeeded; the show callbacks clear it after it has shown or failed to
     * show, and doOverTimeBeat checks it for non-null.
     */
    PicsJoinIntAd mLoadedAd;

    /**
     * isLoading spans the whole waterfall, from the config read to the last source's answer;
     * isLoaded stays set until the held ad shows or fails to show. Either flag makes loadAd return
     * at once.
     */
    boolean isLoading = false;
    boolean isLoaded = false;

    int mIndex = 0;

    IntAdShowHelper mShowHelper = new IntAdShowHelper();
    /**
     * Set by cancelShowAd and cleared by each showAd; doOverTimeBeat checks it before and after
     * each delay.
     */
    boolean isCancelShowAd = false;

    boolean isDebugMode = false;

    private boolean isShowToast=false;


    /**
     * Private so that instances come only from getInstace, one per pid.
     */
    private PicsJoinIntAdManager(String pid) {
        mPId = pid;
    }

    /**
     * Reads the id list off the main thread through LevelAdIdsBuild, then posts the result to the
     * main looper, so the listener and the waterfall it builds run on the main thread.
     */
    void initAdConfig(Context context, AdSetUpListener listener) {
        CachedThreadExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LevelAdIdsBuild levelAdIdsBuild = LevelAdIdsBuild.creatLevelAdisBuild(context, mPId);
                List<LevelAdIdsBuild.IdsInfo> ids = levelAdIdsBuild.getIdlist();
                //回归主线程回调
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




    /**
     * Creates the manager for a pid lazily; a later call with the same pid returns the same object
     * with its state, the loaded ad included.
     */
    public static PicsJoinIntAdManager getInstace(String pid) {
        if (sInstances.get(pid) == null) {
            sInstances.put(pid, new PicsJoinIntAdManager(pid));
        }
        return sInstances.get(pid);
    }


    /**
     * Does nothing while a load is running or an ad is waiting to be shown. If sources from an
     * earlier try are still queued, it continues with them; otherwise it reads the config and
     * queues one source per entry, in config order. The caller's listener hears once per
     * waterfall: loadSucc on the first success or loadFail after the last source fails.
     */
    public void loadAd(Activity activity, OnIntAdManagerLoadListener adsShowLoadListener) {
        // The application context outlives the activity, and the toasts use it.
        mContext = activity.getApplicationContext();
        if (isLoading) {
            return;
        }
        if (isLoaded) {
            return;
        }
        try {
            if(mWaterfallAdList!=null&&mWaterfallAdList.size()>0){
                startLoad(activity, adsShowLoadListener);
            }else {
                // Set while the config is read too, so a second loadAd does not read it again.
                isLoading = true;
                initAdConfig(activity.getApplicationContext(), new AdSetUpListener() {
                    @Override
                    public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> adsinfo) {
                        // An empty or missing config ends the attempt without calling the
                        // listener, and the next loadAd reads the config again.
                        if (adsinfo == null || adsinfo.size() == 0) {
                            isLoading = false;
                            return;
                        }
                        for (int j = 0; j < adsinfo.size(); j++) {
                            LevelAdIdsBuild.IdsInfo idsInfo = adsinfo.get(j);
                            String adtype = idsInfo.getAdtype();
                            String id = idsInfo.getId();
                            // Each entry becomes a new source object, so a config read never
                            // reuses a source from an earlier waterfall.
                            PicsJoinIntAd adsinfoItem = IntAdCreator.creatIntAd(activity.getApplicationContext(), adtype, id);
                            mWaterfallAdList.add(adsinfoItem);
                        }
                        startLoad(activity, adsShowLoadListener);
                    }
                });
            }
        }catch (Exception e){

        }
    }




    /**
     * Takes the first queued source and starts it; AdLoaderListenr.loadFailed moves on to the
     * next, so the queue shrinks by one per attempt. With sources A, B and C where A fails and B
     * loads, A and B are polled and C is dropped when B succeeds.
     */
    private void startLoad(Activity activity, OnIntAdManagerLoadListener adsShowLoadListener){
        if (mWaterfallAdList.size() == 0) {
            return;
        }
        isLoading = true;
        mIndex = 0;
        PicsJoinIntAd ad = mWaterfallAdList.poll();
        if(isShowToast) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(mContext, mPId+":"+ad.mPid+":start load", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                }
            });
        }
        // Each attempt gets its own listener, which carries the activity and the caller's listener
        // on to the next source.
        ad.loadAd(activity, new AdLoaderListenr(activity, adsShowLoadListener));
    }




    /**
     * Clears any earlier cancel, then hands the request to IntAdShowHelper, which shows, waits or
     * loads depending on the flags.
     */
    public void showAd(Activity activity, long beatTime, OnIntAdManagerShowAdListener onShowAdListener) {

        isCancelShowAd = false;
        mShowHelper.showAd(activity,beatTime,onShowAdListener);

    }

    /**
     * Stops only a pending wait; a load already running goes on, and an ad already on screen is
     * not affected.
     */
    public void cancelShowAd() {
        isCancelShowAd = true;
    }

    public void setDebugMode() {
        isDebugMode = true;
    }

    public void setShowToast(boolean isShowToast) {
        this.isShowToast =  isShowToast;
    }

    /**
     * One listener per source attempt; its callbacks either end the waterfall or start the next
     * source.
     */
    class AdLoaderListenr implements PicsJoinIntAd.OnIntAdLoadListener {
        Activity mInnerActivity;

        OnIntAdManagerLoadListener mInnerLoadListener;

        public AdLoaderListenr(Activity activity, OnIntAdManagerLoadListener loadListener) {
            this.mInnerActivity = activity;
            this.mInnerLoadListener = loadListener;
        }

        @Override
        public void loadSuccess(PicsJoinIntAd ad) {

            isLoaded = true;//标记已经加载上广告
            isLoading=false;
            // The held source is what the show path displays.
            mLoadedAd = ad;
            // The sources not tried are dropped, so the next load starts again from the first.
            mWaterfallAdList.clear();
            if(isShowToast) {
                // 显示Toast
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null) {
                            try {
                                Toast.makeText(mContext, mPId + ":" + ad.mPid + ":loaded", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }
            // The activity reference is dropped once the waterfall ends, so this listener no
            // longer holds it.
            this.mInnerActivity = null;
            if (mInnerLoadListener != null) {
                mInnerLoadListener.loadSucc();
            }

        }

        @Override
        public void loadFailed(PicsJoinIntAd ad, int errorCode) {
            // On failure the next queued source is tried with the same activity and caller
            // listener, and the caller hears nothing yet.
            PicsJoinIntAd nextAd = mWaterfallAdList.poll();
            if (nextAd != null) {
                mIndex++;
                if(isShowToast) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // 显示Toast
                            try {
                                Toast.makeText(mContext,
                                        mPId + ":" + nextAd.mPid + ":start load",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }catch (Exception e){

                            }

                        }
                    });
                }
                nextAd.loadAd(this.mInnerActivity, new AdLoaderListenr(this.mInnerActivity, mInnerLoadListener));
                return;
            }
            if(isShowToast) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // 显示Toast
                        if (mContext != null) {
                            try {
                                Toast.makeText(mContext,
                                        mPId + ":" + ad.mPid + ":load fail",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }catch (Exception e){

                            }
                        }
                    }
                });
            }
            // Only when the queue is empty does the waterfall end as a failure, always with code
            // 0; since the queue is empty, the next loadAd reads the config again.
            this.mInnerActivity = null;
            isLoaded = false;
            isLoading = false;
            if (mInnerLoadListener != null) {
                mInnerLoadListener.loadFail(0);
            }

        }
    }

    /**
     * Relays a source's show events to the manager-level listener and, on show success or failure,
     * releases the held ad so the next showAd starts a new load.
     */
    class OnIntAdShowListener implements PicsJoinIntAd.OnIntAdShowListener {
        OnIntAdManagerShowAdListener adManagerShowAdListener;

        public OnIntAdShowListener(OnIntAdManagerShowAdListener adManagerShowAdListener) {
            this.adManagerShowAdListener = adManagerShowAdListener;
        }

        @Override
        public void onAdNull(PicsJoinIntAd IntAd) {
            if (this.adManagerShowAdListener != null) {
                this.adManagerShowAdListener.showFail(0);
            }
        }

        @Override
        public void onAdShowed(PicsJoinIntAd IntAd) {
            if (this.adManagerShowAdListener != null) {
                this.adManagerShowAdListener.showSucc();
            }
            // The flags are cleared on showed rather than on close, so a new load can start while
            // the ad is still on screen.
            mLoadedAd = null;
            isLoaded = false;//标记已经展示过了
        }

        @Override
        public void onAdClose(PicsJoinIntAd IntAd) {
            if (this.adManagerShowAdListener != null) {
                this.adManagerShowAdListener.onAdColse();
            }
        }

        @Override
        public void onClicked(PicsJoinIntAd IntAd) {
            if (this.adManagerShowAdListener != null) {
                this.adManagerShowAdListener.onAdClick();
            }
        }

        @Override
        public void onAdShowFail(PicsJoinIntAd IntAd) {
            if (this.adManagerShowAdListener != null) {
                this.adManagerShowAdListener.showFail(0);
            }
            mLoadedAd = null;
            isLoaded = false;
        }
    }

    /**
     * Chooses one of three paths for a show request: wait on a load already running, show the held
     * ad, or start a load and wait for it.
     */
    class IntAdShowHelper {
        /**
         * The no-argument Handler binds to the looper of the thread that creates the manager, so
         * the polling ticks run on that thread.
         */
        Handler handler=new Handler();
        /**
         * Milliseconds waited in the current request; reset by each showAd and grown by 300 per
         * tick.
         */
        long mPastTime=0;

        OnIntAdShowListener mIntAdShowListener;

        public void showAd(Activity activity, long beatTime, OnIntAdManagerShowAdListener onShowAdListener) {
            mPastTime=0;
            // A new relay per request, so show events reach the latest caller's listener.
            mIntAdShowListener =new OnIntAdShowListener(onShowAdListener);

            //正在加载去加载
            if (isLoading) {
                if (onShowAdListener != null) {
                    // reloadAd tells the caller the ad is not ready yet; with beatTime 0 or less
                    // the request ends here, and the ad, once it loads, waits for a later showAd.
                    onShowAdListener.reloadAd();
                }
                if(isDebugMode) {
                    Log.v(TAG , "Init show Ad ："  + " show showAd ad is loading and beat");
                }
                if(beatTime>0){
                    doOverTimeBeat(activity,beatTime,onShowAdListener);
                }
                return;
            }
            //有广告展示广告
            if (mLoadedAd != null&&isLoaded) {
                if(isDebugMode){
                    Log.v(TAG , "Int  show Ad ："  + " sbow  showAd ad" );
                }
                // 显示Toast
                if(isShowToast) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(mContext!=null) {
                                try {
                                    Toast.makeText(mContext,
                                            mPId + ":" + mLoadedAd.mPid + ":show",
                                            Toast.LENGTH_SHORT).show();
                                }catch (Exception e){

                                }
                            }
                        }
                    });
                }
                mLoadedAd.showAd(activity, mIntAdShowListener);
                return;
            }
            //没广告了，去加载广告
            if(onShowAdListener!=null){
                onShowAdListener.reloadAd();
            }
            if(isDebugMode){
                Log.v(TAG , "Init show Ad ："  + " show showAd ad is no ad reload and bet");
            }
            // The load is started without a listener; the polling below sees its result only
            // through mLoadedAd.
            loadAd(activity,null);
            if(beatTime>0){
                doOverTimeBeat(activity,beatTime,onShowAdListener);
            }


        }

        /**
         * 每300毫秒检查一次广告是否已加载，加载上就展示，超过等待时间则回调超时
         */

        private void doOverTimeBeat(Activity activity, long beatTime, OnIntAdManagerShowAdListener onShowAdListener) {
            int timeSpace=300;
            // mPastTime counts the tick being scheduled: with beatTime 1000, ticks run at 300,
            // 600, 900 and 1200 ms, and the timeout fires at the fourth because 1200 >= 1000.
            mPastTime += timeSpace;
            // cancelShowAd stops the polling before the next tick is scheduled and at a tick
            // already scheduled, so neither a show nor a timeout is reported afterwards.
            if(isCancelShowAd){
                return;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isCancelShowAd){
                        return;
                    }
                    if(isDebugMode) {
                        Log.v(TAG, "show int ad do beat ：" + String.valueOf(mPastTime));
                    }

                    if(mPastTime<beatTime&&mLoadedAd==null){
                        doOverTimeBeat(activity,beatTime,onShowAdListener);
                        return;
                    }

                    if(mPastTime>=beatTime&&mLoadedAd==null) {
                            if(onShowAdListener!=null){
                                onShowAdListener.onAdTimeOut();
                            }
                        return;
                    }

                    // Once an ad is present it is shown at the tick that notices it, and polling
                    // ends because no further tick is posted.
                    if(mLoadedAd!=null){
                        if(isDebugMode) {
                            Log.v(TAG, "show ad beat ：get ad and begin show past time = " + String.valueOf(mPastTime));
                        }
                        if(isShowToast) {
                            //ui线程跑起来，自动消失
                            // 显示Toast
                            // 获取主线程Handler
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if(mContext!=null) {
                                        try {
                                            Toast.makeText(mContext,
                                                    mPId + ":" + mLoadedAd.mPid + ":show",
                                                    Toast.LENGTH_SHORT).show();
                                        }catch (Exception e){

                                        }
                                    }
                                }
                            });

                        }
                        mLoadedAd.showAd(activity, mIntAdShowListener);
                    }

                }
            }, timeSpace);

        }
    }


}
