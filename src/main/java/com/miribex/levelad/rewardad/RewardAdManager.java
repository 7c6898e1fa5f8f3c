/*
 * Manages rewarded video ads for one named placement: it fetches an ordered list of ad ids, turns
 * each into a PicsJoinRewardAd, and loads them one after another until one succeeds, keeping that
 * ad for a later show. Loading runs through RewardAdLoaderHelper, whose queue and flags are shared
 * by load and show requests. Showing runs through a fresh RewardAdShowHelper that either shows the
 * held ad at once or polls every 300 ms until an ad appears or the given time runs out. The held
 * ad is cleared when it is dismissed or fails to show, so the next show has to load again,
 * starting from the top of the list.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.LevelAdIdsBuild;
import com.miribex.utils.AdFlurryPointUtil;
import com.miribex.utils.CachedThreadExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/*********
 * @Function 激励视频管理，有优先级根据定时器重试，展示功能，功能整合
 *
 *
 *
**/

public class RewardAdManager {
    /**
     * One manager exists per partname and is kept in sInstances for the life of the process, so
     * flags such as debug mode and toasts apply per partname.
     */
    private static final String TAG = "RewardAdManager";
    //是否为调试Log开关
    private boolean isDebugMode = false;
    //是否弹吐司
    private boolean isShowToast = false;
    /**
     * Only read together with isDebugMode: when both are set, showAd skips loading and goes
     * straight to the polling path, which times out unless an ad is already held.
     */
    private boolean isShowTimeOutMode = false;
    /**
     * Application context taken from the activity on each loadAd; the toast runnables read it and
     * skip the toast, or swallow the error, while it is still null.
     */
    private Context mContext;

    private String partname;
    /**
     * The ad ready to show. It is set only when a load succeeds and is cleared by dispose, by the
     * start of a new load round, and when a shown ad is dismissed or fails to show; show logic
     * treats null as needing a load.
     */
    private PicsJoinRewardAd mRewardAd;
    /**
     * The ad whose load is in flight; the load callbacks and toasts read it to know which ad
     * reported back.
     */
    private PicsJoinRewardAd mTempRewardAd;
    /**
     * Ads built from the id list in the order the list gave them, keeping only those whose
     * allowedLoad() was true when built. It is filled only while empty, so later rounds reuse the
     * same ad objects.
     */
    private List<PicsJoinRewardAd> partAdList = new ArrayList<>();
    /**
     * Set from outside to stop a pending show: the polling loop stops rescheduling and a held ad
     * is not shown while it is true. Each showAd resets it to false.
     */
    private boolean isUserCancel;

    /**
     * Passed to loadFail when the id list yields no usable ad.
     */
    public static int ERROR_AD_LOAD_FAIL = 870;
    /**
     * Passed to loadFail when the queue runs out, whether its ads refused allowedLoad() or all
     * failed to load.
     */
    public static int ERROR_NOT_ALLOW_LOAD = 1382;

    //partname对应的实例
    private static HashMap<String,RewardAdManager> sInstances = new HashMap<String,RewardAdManager>();

    /**
     * One loader per manager, so every load and show request on this partname shares its queue and
     * flags.
     */
    RewardAdLoaderHelper mLoadAdHelper = new RewardAdLoaderHelper();

    private RewardAdManager(String partname){
        this.partname = partname;
    }

    /**
     * Creates the manager for a partname on first request and returns the same object afterwards;
     * different partnames keep independent state.
     */
    public static RewardAdManager getInstance(String partname) {
        RewardAdManager rewardAdManager = sInstances.get(partname);
        if (rewardAdManager == null) {
            sInstances.put(partname, new RewardAdManager(partname));
            rewardAdManager = sInstances.get(partname);
        }
        return rewardAdManager;
    }

    /**
     * The listener given here gets the round's result only if this call starts a new round; see
     * loadAd.
     */
    public void load(final Activity context,final OnRewardAdManagerLoadListener listener){
        mLoadAdHelper.loadAd(context,listener);
    }

    public void setDebugMode(){
        isDebugMode = true;
    }
    public void setShowToast(){
        isShowToast = true;
    }
    public void setShowTimeOutMode(){
        isShowTimeOutMode = true;
    }
    /**
     * Each call builds a new show helper, so mPastTime starts from zero, while all helpers read
     * the same mRewardAd and isUserCancel.
     */
    public void showAd(Activity context, long overTime, OnRewardAdManagerShowAdListener onShowAdListener){
        //调用showAdHelper去显示
        new RewardAdShowHelper().showAd(context,overTime,mLoadAdHelper,onShowAdListener);
    }

    public boolean isUserCancel() {
        return isUserCancel;
    }

    public void setUserCancel(boolean userCancel) {
        isUserCancel = userCancel;
    }

    /**
     * Disposes every ad in the list and drops the loaded one, so the next load or show loads the
     * list's ads again.
     */
    public void dispose(){
        for (PicsJoinRewardAd rewardAd:partAdList) {
            if (rewardAd!=null){
                rewardAd.dispose();
            }
        }
        mRewardAd = null;
    }

    /**
     * Runs a waterfall over partAdList: ads are tried one at a time in list order, and a failure
     * moves on to the next queued ad.
     */
    class RewardAdLoaderHelper{

        /**
         * Built fresh for each ad request; its callbacks report through the helper's stored
         * mLoaderListener.
         */
        class RewardAdLoadListener implements PicsJoinRewardAd.OnRewardAdLoadListener{

            private OnRewardAdManagerLoadListener mListner;

            public RewardAdLoadListener(OnRewardAdManagerLoadListener listener){
                mListner = listener;
            }

            @Override
            public void loadSuccess() {
                if (isDebugMode){
                    Log.v(TAG,"ad load success "+ getRewardAdIndex(mTempRewardAd));
                }

                if (isShowToast){// 弹吐司
                    // Posted to the main looper because a Toast needs a Looper thread; any
                    // exception from it is ignored.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null){
                                try {
                                    Toast.makeText(mContext,partname +":"+mTempRewardAd.mPid+":loaded",Toast.LENGTH_SHORT).show();
                                }catch (Exception e){

                                }
                            }
                        }
                    });

                }

                // The round is over: the activity is released and the flags change so the next
                // loadAd takes the doWithLoaded branch. Ads left in mTaskQueue are not tried; for
                // a list A, B, C where B succeeds, C stays queued until the next round clears it.
                mLoadActivity = null;
                mRewardAd = mTempRewardAd;//loader不算用完保存广告
                isLoading =false;
                isLoaded = true;
                // Events go to "<partname>_ad_load" with a value naming the step; nothing is sent
                // for an empty partname.
                if (!TextUtils.isEmpty(partname)){//flurry
                    AdFlurryPointUtil.sendFlurryPoint(partname + "_ad_load", "df", "ad_loaded");
                }

                // This is the listener of the call that started the round; it is null when showAd
                // started the round.
                if (mLoaderListener!= null){//回调给上游
                    mLoaderListener.loadSucc();
                }
            }

            @Override
            public void loadFailed() {
                if (!TextUtils.isEmpty(partname)){//flurry
                    AdFlurryPointUtil.sendFlurryPoint(partname + "_ad_load", "df", "ad_fail");
                }

                if (isShowToast){// 弹吐司
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null){
                                try {
                                    Toast.makeText(mContext,partname +":"+mTempRewardAd.mPid+":load fail",Toast.LENGTH_SHORT).show();
                                }catch (Exception e){

                                }
                            }
                        }
                    });
                }
                // Moves to the next queued ad with the same activity and listener. For a list A,
                // B, C where A fails, B is requested next, and C only if B fails too.
                doLoadNext(mLoadActivity,mLoaderListener);
            }

            /**
             * Position of the ad in partAdList by identity, or -1; used only for the debug log.
             */
            private int getRewardAdIndex(PicsJoinRewardAd rewardAd){
                for (int i =0; i<partAdList.size(); i++){
                    if (rewardAd == partAdList.get(i)){
                        return i;
                    }
                }
                return -1;
            }
        }

        //加载的广告
        private boolean isLoaded = false;
        /**
         * True from the start of a round until a load succeeds or the queue runs out; while true,
         * further loadAd calls only get AdNowLoading and showAd polls instead of loading.
         */
        private boolean isLoading = false;
        /**
         * Activity and listener of the current round, kept so a failure callback can continue the
         * waterfall.
         */
        Activity mLoadActivity;
        OnRewardAdManagerLoadListener mLoaderListener;
        /**
         * Ads still to try in this round, refilled from partAdList at each round's start.
         */
        Queue<PicsJoinRewardAd> mTaskQueue = new LinkedList<PicsJoinRewardAd>();

        /**
         * Chooses among three cases: a held ad reports success at once, a round in progress only
         * reports that it is loading and this listener gets no later result, and otherwise a new
         * round starts.
         */
        public void loadAd(Activity context, OnRewardAdManagerLoadListener listener){
            mContext = context.getApplicationContext();
            if (isDebugMode){
                Log.v(TAG,"loadAd method was call");
            }
            if (isLoaded && mRewardAd != null){//已经加载了
                doWithLoaded(context, listener);
            }
            else if (isLoading){//正在加载
                doWithLoading(context, listener);
            }else {
                // A new round drops any held ad and clears the queue before filling it again.
                mLoadActivity = context;
                mLoaderListener = listener;
                mTaskQueue.clear();
                isLoading = true;
                isLoaded =false;
                mRewardAd = null;
                // The id list is fetched only while no ads are built yet; its callback arrives
                // later on the main thread, and isLoading stays true meanwhile so repeated calls
                // wait.
                if (partAdList ==null || partAdList.size() <=0){//获取网上广告列表
                    AdIDList getAdIDListHelper = new AdIDList(context.getApplicationContext(),partname);
                    getAdIDListHelper.getIdList(new AdSetUpListener() {
                        @Override
                        public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idlist) {
                            if (idlist != null && idlist.size() >0){
                                for (LevelAdIdsBuild.IdsInfo info:idlist) {
                                    PicsJoinRewardAd rewardAd = RewardAdCreator.creatAd(
                                            context.getApplicationContext(), info.getAdtype(), info.getId());
                                    // Ads that refuse to load at build time are never added, so a
                                    // list where all refuse leads to ERROR_AD_LOAD_FAIL in
                                    // startLoadAd.
                                    if (rewardAd.allowedLoad()) {
                                        partAdList.add(rewardAd);
                                    }
                                }

                            }
                            //直接load
                            startLoadAd(context,listener);
                        }
                    });
                }
                else {
                        startLoadAd(context,listener);
                }
            }
        }

        /**
         * Queues every ad in list order and starts the first load; with no ads it fails at once
         * with ERROR_AD_LOAD_FAIL.
         */
        private void startLoadAd(Activity context, OnRewardAdManagerLoadListener listener){
            if(partAdList.size() > 0){
                for (int i=0; i<partAdList.size();i++){//加入循环广告队列
                    mTaskQueue.add(partAdList.get(i));
                }
                doLoadNext(context,listener);//拿数据之后直接预加载
            }else {
                if (listener != null) {
                    listener.loadFail(ERROR_AD_LOAD_FAIL);//没有拿到广告参数
                }
                isLoading = false;
            }
        }

        /**
         * Reports HaveValidAd before loadSucc, so a listener can tell an ad already held from one
         * that just loaded.
         */
        private void doWithLoaded(Activity context,OnRewardAdManagerLoadListener listener){
            if (isDebugMode){
                Log.v(TAG,"loadAd: have ad loaded");
            }
            if (listener!=null) {
                listener.HaveValidAd();
                listener.loadSucc();
            }
        }

        private void doWithLoading(Context context,OnRewardAdManagerLoadListener listener){
            if (isDebugMode){
                Log.v(TAG,"loadAdWithStatus ad is loading");
            }
            if (listener!=null) {
                listener.AdNowLoading();
            }
        }

        /**
         * Takes ads from the queue until one passes allowedLoad(), then starts its load and its
         * timeout; ads that refuse are dropped from this round without being requested.
         */
        private void doLoadNext(final Activity context, final OnRewardAdManagerLoadListener listener){
            mTempRewardAd = mTaskQueue.poll();
            while (mTempRewardAd != null){
                if (mTempRewardAd.allowedLoad()){
                    break;
                }
                mTempRewardAd =mTaskQueue.poll();
            }
            // An exhausted queue ends the round here, which covers both refusing ads and ads whose
            // loads all failed.
            if (mTempRewardAd == null){
                if (listener!=null){
                    listener.loadFail(ERROR_NOT_ALLOW_LOAD);
                }
                isLoading = false;
                // The round is over, so its activity and listener are no longer held.
                mLoadActivity = null;
                mLoaderListener = null;
                return;
            }

            if (!TextUtils.isEmpty(partname)){//flurry
                AdFlurryPointUtil.sendFlurryPoint(partname + "_ad_load", "df", "ad_request");
            }

            mTempRewardAd.loadAd(context,new RewardAdLoadListener(listener));
            if (isDebugMode){
                Log.v(TAG,"ad load first ad");
            }
            if (isShowToast){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null){
                            try {
                                Toast.makeText(mContext,partname +":"+mTempRewardAd.mPid+":startload",Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e){

                            }

                        }
                    }
                });
            }
            mTempRewardAd.setupTimeOut();


        }

        /**
         * Clears partAdList and refills it asynchronously from the id list, without starting a
         * load.
         */
        private void setupPartADlist(final Context context){
            partAdList.clear();
            AdIDList getAdIDListHelper = new AdIDList(context,partname);
            getAdIDListHelper.getIdList(new AdSetUpListener() {
                @Override
                public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idlist) {
                    if (idlist != null){
                        for (LevelAdIdsBuild.IdsInfo info:idlist) {
                            PicsJoinRewardAd rewardAd = RewardAdCreator.creatAd(context, info.getAdtype(),info.getId());
                            if (rewardAd.allowedLoad()){
                                partAdList.add(rewardAd);
                            }
                        }
                    }
                }
            });



        }

    }

    /**
     * Drives one show request: it shows the held ad right away or polls for one, and wraps the
     * caller's listener so show results also clear mRewardAd.
     */
    class RewardAdShowHelper{

        /**
         * Milliseconds counted by the polling loop, 300 per tick.
         */
        long mPastTime;
        RewardAdLoaderHelper mShowAd_LoaderHelper;

        /**
         * Created with the Looper of the thread that constructs the helper, so polling runs there;
         * that thread must have a Looper or this constructor throws.
         */
        Handler handler = new Handler();

        public RewardAdShowHelper(){

        }

        /**
         * Picks one of four paths: forced polling in debug timeout mode, polling while a round is
         * loading, starting a load and polling when no ad is held, or showing the held ad now.
         * reloadAd tells the caller that an ad is not ready yet.
         */
        public void showAd(final Activity activity,final long overTime, final RewardAdLoaderHelper loaderHelper, OnRewardAdManagerShowAdListener onShowAdListener){
            mPastTime = 0;
            mShowAd_LoaderHelper = loaderHelper;
            setUserCancel(false);
            if (isDebugMode && isShowTimeOutMode){
                doOverTimeBeat(activity,overTime,loaderHelper,onShowAdListener);
            }
            else if (loaderHelper.isLoading){//正在load广告
                if (onShowAdListener!=null){
                    onShowAdListener.reloadAd();
                }
                if (isDebugMode){
                    Log.v(TAG,"reward show Ad ： show showAd ad is loading and beat");
                }
                doOverTimeBeat(activity,overTime,loaderHelper,onShowAdListener);
            }
            else if (mRewardAd == null){//没有广告或是广告已被用过
                if (onShowAdListener!=null){
                    onShowAdListener.reloadAd();
                }
                if (isDebugMode){
                    Log.v(TAG,"native show Ad ： show showAd ad is no ad reload and bet");
                }

                if (!TextUtils.isEmpty(partname)){//flurry
                    AdFlurryPointUtil.sendFlurryPoint(partname + "_ad_load", "df", "ad_watch_request");
                }

                // With a null listener this round's outcome is seen only through mRewardAd, which
                // the polling loop checks.
                loaderHelper.loadAd(activity, null);
                doOverTimeBeat(activity,overTime,loaderHelper,onShowAdListener);
            }
            else {//有广告
                if (isDebugMode){
                    Log.v(TAG,"native show Ad ： sbow  showAd ad" );
                }
                // A cancelled request does nothing further and sends no callback.
                if (!isUserCancel){
                    if (isShowToast){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(mContext,partname +":"+mRewardAd.mPid+": show",Toast.LENGTH_SHORT).show();
                                }
                                catch (Exception e){

                                }
                            }
                        });
                    }

                    mRewardAd.showAd(activity,new InnerAdShowListener(onShowAdListener));
                }

            }
        }

        /**
         * Adds 300 to mPastTime, then checks 300 ms later: it keeps polling while no ad is held
         * and mPastTime is below overTime, reports onAdTimeOut once mPastTime reaches it, and
         * shows the ad as soon as one appears. With overTime 1000, checks run at about 300, 600,
         * 900 and 1200 ms with mPastTime equal to those values, so the timeout fires near 1200 ms;
         * an overTime of 300 or less times out at the first check.
         */
        private void doOverTimeBeat(final Activity activity,final long overTime,final RewardAdLoaderHelper loaderHelper,final OnRewardAdManagerShowAdListener onShowAdListener){
            mPastTime +=300;
            // Cancellation is checked only before scheduling, so a tick already posted still runs;
            // it will not show an ad but can still report onAdTimeOut.
            if (isUserCancel){
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDebugMode){
                        Log.v(TAG,"show ad do beat ："+String.valueOf(mPastTime));
                    }
                    if (mPastTime <overTime && mRewardAd == null){
                        doOverTimeBeat(activity,overTime,loaderHelper,onShowAdListener);
                    }
                    else if (mPastTime >=overTime && mRewardAd == null){//超过了打点的时间还是无广告
                        // Without a show listener the timeout is neither reported nor sent to
                        // Flurry.
                        if (onShowAdListener!=null){
                            if (!TextUtils.isEmpty(partname)){//flurry
                                AdFlurryPointUtil.sendFlurryPoint(partname + "_ad_load", "df", "ad_watch_overtime");
                            }
                            onShowAdListener.onAdTimeOut();
                        }
                    }
                    else if (mRewardAd != null){//得到广告马上展示
                        if (isDebugMode){
                            Log.v(TAG,"show ad beat ：get ad and begin show past time = "+String.valueOf(mPastTime) );
                        }

                        if (!isUserCancel){


                            if (isShowToast){
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(mContext,partname +":"+mRewardAd.mPid+": show",Toast.LENGTH_SHORT).show();
                                        }catch (Exception e){

                                        }
                                    }
                                });
                            }
                            mRewardAd.showAd(activity,new InnerAdShowListener(onShowAdListener));
                        }
                    }
                }
            },300);
        }

        /**
         * Forwards reward, shown, dismissed and failed events to the caller's listener.
         */
        class InnerAdShowListener implements PicsJoinRewardAd.OnRewardAdShowListener{

            OnRewardAdManagerShowAdListener mInnerOnShowAdListener;

            public InnerAdShowListener(OnRewardAdManagerShowAdListener showAdListener){
                mInnerOnShowAdListener = showAdListener;
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdNotReady() {

            }

            @Override
            public void onUserEarnedReward(boolean isVerify,String watch) {
                if (mInnerOnShowAdListener != null){
                    mInnerOnShowAdListener.onAdEarn();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (mInnerOnShowAdListener != null){
                    mInnerOnShowAdListener.showSucc();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (mInnerOnShowAdListener != null){
                    mInnerOnShowAdListener.onAdColse();
                }
                // Clearing the ad after dismissal means the next show or load requests a new one.
                mRewardAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(int errorcode) {
                if (mInnerOnShowAdListener != null){
                    mInnerOnShowAdListener.showFail(errorcode);
                }
                // A failed show also drops the ad, so the next request loads again instead of
                // retrying it.
                mRewardAd = null;
            }
        }

    }

    /**
     * Fetches the ordered id list for a partname and hands it back on the main thread.
     */
    class AdIDList {
        Context mAdIDListContext;
        String mAdIDListPartName;
        public AdIDList(Context context,String partname){
            mAdIDListContext = context;
            mAdIDListPartName = partname;
        }
        /**
         * Runs the lookup through the executor from CachedThreadExecutor, then posts the result to
         * the main looper so the listener runs on the main thread. In debug mode the list is still
         * fetched but replaced by getAdmobTestIdList.
         */
        public void getIdList(final AdSetUpListener listener) {
            CachedThreadExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<LevelAdIdsBuild.IdsInfo> adlist = getPartNameNetIdList();
                    final List<LevelAdIdsBuild.IdsInfo> finalIdlist;
                    if (isDebugMode){
                        finalIdlist = getAdmobTestIdList();
                    }
                    else {
                        finalIdlist = adlist;
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdSetUpFinish(finalIdlist);
                            }
                        }
                    });
                }
            });
        }

        private List<LevelAdIdsBuild.IdsInfo> getPartNameNetIdList() {
            return LevelAdIdsBuild.creatLevelAdisBuild(mAdIDListContext, partname).getIdlist();
        }


        /**
         * Three entries with the same fixed id and adtype "admob"; each becomes its own ad object,
         * so a debug round can try that id up to three times.
         */
        private List<LevelAdIdsBuild.IdsInfo> getAdmobTestIdList(){
            List<LevelAdIdsBuild.IdsInfo> adlist = new ArrayList<>();
            LevelAdIdsBuild.IdsInfo info1 = new  LevelAdIdsBuild.IdsInfo();
            info1.setId("ca-app-pub-3940256099942544/5224354917");
            info1.setAdtype("admob");
            adlist.add(info1);
            LevelAdIdsBuild.IdsInfo info2 = new  LevelAdIdsBuild.IdsInfo();
            info2.setId("ca-app-pub-3940256099942544/5224354917");
            info2.setAdtype("admob");
            adlist.add(info2);
            LevelAdIdsBuild.IdsInfo info3 = new  LevelAdIdsBuild.IdsInfo();
            info3.setId("ca-app-pub-3940256099942544/5224354917");
            info3.setAdtype("admob");
            adlist.add(info3);
            return adlist;
        }
    }

    /**
     * Load results: loadFail carries ERROR_AD_LOAD_FAIL or ERROR_NOT_ALLOW_LOAD from this class,
     * HaveValidAd and loadSucc arrive together when an ad is already held, and AdNowLoading
     * answers a call made during a round.
     */
    public interface OnRewardAdManagerLoadListener {
        void loadFail(int error);
        void loadSucc();
        void HaveValidAd();
        void AdNowLoading();
    }

    /**
     * Show results: reloadAd means the ad is being waited for, and onAdTimeOut ends that wait
     * without an ad.
     */
    public interface OnRewardAdManagerShowAdListener{
        void reloadAd();
        void onAdTimeOut();
        void showSucc();
        void showFail(int error);
        void onAdEarn();
        void onAdClick();
        void onAdColse();
    }
}
