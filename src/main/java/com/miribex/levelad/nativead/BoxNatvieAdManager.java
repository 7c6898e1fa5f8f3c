/*
 * Manages native ads per named placement: getInstance keeps one manager per part name, loadAd
 * walks a waterfall of native ad sources until one loads, and showAd puts the loaded ad into a
 * ViewGroup, waiting for a load when none is ready. AdLoaderHelper owns the load state (isLoading,
 * isLoaded and the queue of candidates) and publishes the winning ad through the shared mNativeAd
 * field, which ShowAdHelper reads and clears. The id list is built on a worker thread and handed
 * back on the main looper. Each loaded ad is shown once, so a new load is needed after every show.
 */
package com.miribex.levelad.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.LevelAdIdsBuild;
import com.miribex.utils.AdLoadTimeFlurryPoint;
import com.miribex.utils.CachedThreadExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BoxNatvieAdManager {
    /**
     * Keyed by part name; a manager is created on the first getInstance call for a name and reused
     * after that.
     */
    private static HashMap<String,BoxNatvieAdManager> sInstances=new HashMap<String, BoxNatvieAdManager>();

    private static final String TAG="NatvieAdManger";
    private static final String TAG2="NatvieShowAdBeat";
    private Context mContext;

    /**
     * Ad that finished loading and has not been shown yet;
     * AdLoaderHelper.AdLoaderLitener.loadSuccess sets it, and a load restart or a show sets it
     * back to null.
     */
    private INativeAd mNativeAd;
    /**
     * Candidate currently being loaded, taken from the queue by doLoadNext; the toasts read its
     * pid, and at show time it is still the ad that loaded last.
     */
    private INativeAd mTempUesAd;

    public static int ERROR_AD_LOAD_FAIL=870;

    /**
     * Reported by doLoadNext when no queued candidate has allowedLoad true.
     */
    public static int ERROR_NOT_ALLOW_LOAD=1382;

    /**
     * 是否打印出调试信息
     */
    boolean isDebugMode=false;
    private boolean isShowToast=false;

    private boolean isAdShowed=false;
    private String partname="";
    public void setDebugMode(){
        this.isDebugMode=true;
    }

    public void setShowToast(boolean show){
        this.isShowToast=show;
    }

    public  interface NativeAdMangerLoadAdListener {
        public void loadFail(int loadfailerrorcode);
        public void AdNowLoading();
        public void HaveValidAd();
        public void loadSucc();
    }

    public interface NativeAdMangerShowAdListener {
        public  void showSucc();
        public  void showFail(int showfailerrorcode);
        public  void onAdClick();
        public  void onAdColse();
        public  void reloadAd();
    }

    private BoxNatvieAdManager(Context con,String partname) {
        this.mContext=con;
        this.partname=partname;
    }

    /**
     * On later calls for the same part name the context argument is ignored; the manager keeps the
     * context from the first call and uses it for all loads and toasts.
     */
    public static BoxNatvieAdManager getInstance(Context con,String partname){
        BoxNatvieAdManager boxNatvieAdManager= sInstances.get(partname);
        if(boxNatvieAdManager==null){
            boxNatvieAdManager=new BoxNatvieAdManager(con,partname);
            sInstances.put(partname,boxNatvieAdManager);
            boxNatvieAdManager= sInstances.get(partname);
        }
        return boxNatvieAdManager;
    }

    public void setTestLevelGroups(String testgroupname){
    }

    /**
     * Delegates to the single AdLoaderHelper, so repeated calls share one load state.
     */
    public void loadAd(final Context context, final NativeAdMangerLoadAdListener listener){
        mAdLoaderHelper.loadAd(context, listener);

    }

    class AdLoaderHelper {
        private boolean isLoaded=false;
        private boolean isLoading=false;
        private List<INativeAd> partAdList= new ArrayList<INativeAd>();
        Queue<INativeAd> mTaskQueue=new LinkedList<INativeAd>();
        NativeAdMangerLoadAdListener mLoadlistener;

        /**
         * Three outcomes: an ad already waiting gives HaveValidAd then loadSucc at once; a load in
         * progress gives AdNowLoading, and this listener is not kept, so it gets no later result;
         * otherwise the state is reset and a new waterfall starts with this listener. The context
         * argument is not used; mContext is.
         */
        public void loadAd(final Context context, final NativeAdMangerLoadAdListener listener){
            if(isDebugMode){
                Log.v(TAG,"native load Ad ： method was call");
            }

            // isLoaded stays true after a show, but mNativeAd is then null, so this check falls
            // through and a fresh load starts.
            if(isLoaded&&(mNativeAd!=null)){
                doLoadedAction(mContext,listener);

                return;
            }

            if(isLoading){
                doLoadingAction(mContext,listener);
                return;
            }
            // Clearing the queue drops candidates left over from an earlier run before startLoad
            // refills it with the full list.
            mTaskQueue.clear();
            isLoading=true;
            isLoaded=false;
            mNativeAd=null;
            isAdShowed=false;
            mLoadlistener=listener;

            // The candidate list is built only once per manager; later loads reuse the same
            // INativeAd objects instead of building the ids again.
            if(partAdList!=null&&partAdList.size()>0){
                startLoad();
            }else{
                setupAdTask(mContext, new AdSetUpListener() {
                    @Override
                    public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idlist) {
                        if(idlist!=null&&idlist.size()>0){
                            for (LevelAdIdsBuild.IdsInfo idsInfo : idlist) {
                                INativeAd nativeAd= NativeAdCreator.creatNatvie(mContext,idsInfo.getAdtype(),idsInfo.getId());
                                // Sources whose allowedLoad is false at build time never enter the
                                // list.
                                if(nativeAd.allowedLoad()) {
                                    partAdList.add(nativeAd);
                                }
                            }
                            startLoad();
                        }else{
                            // With no ids the load ends at once with code -1, and isLoading is
                            // cleared so a later call can retry.
                            isLoading=false;
                            if(listener!=null){
                                listener.loadFail(-1);
                            }
                        }
                    }
                });
            }


        }

        /**
         * Queues every candidate in list order, so the first entry is tried first. The timing
         * label is applovin only when the first candidate is a PicsJoinNativeAdPartApplovin, and
         * admob otherwise.
         */
        private void startLoad(){
            String adtype="admob";
            if(partAdList!=null&&partAdList.size()>0) {
                for(int i=0;i<partAdList.size();i++) {
                    mTaskQueue.add(partAdList.get(i));
                }

                INativeAd nativeAd=partAdList.get(0);

                if(nativeAd!=null&&(nativeAd instanceof PicsJoinNativeAdPartApplovin)){
                    adtype="applovin";
                }
            }

            mLoadTimeFlurry=new AdLoadTimeFlurryPoint("N",adtype,partname);
            mLoadTimeFlurry.startLoad();
            doLoadNext();
        }



        public boolean getIsLoading(){
            return isLoading;
        }
        public boolean getIsLoaded(){
            return isLoaded;
        }

        public void setupAdTask(final Context context, final AdSetUpListener listener){
            // ids are built off the main thread, the result is handed back on it
            CachedThreadExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final List idlist=LevelAdIdsBuild.creatLevelAdisBuild(context,partname).getIdlist();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null){
                                listener.onAdSetUpFinish(idlist);
                            }
                        }
                    });
                }
            });
        }

        private List<LevelAdIdsBuild.IdsInfo> getAdmobLoacalIdList(){
            List<LevelAdIdsBuild.IdsInfo> list=new ArrayList<LevelAdIdsBuild.IdsInfo>();
            LevelAdIdsBuild.IdsInfo info=new LevelAdIdsBuild.IdsInfo();
            info.setId("ca-app-pub-3940256099942544/2247696110");
            info.setAdtype("admob");
            list.add(info);
            LevelAdIdsBuild.IdsInfo info1=new LevelAdIdsBuild.IdsInfo();
            info1.setId("ca-app-pub-3940256099942544/2247696110");
            info1.setAdtype("admob");
            list.add(info1);
            LevelAdIdsBuild.IdsInfo info2=new LevelAdIdsBuild.IdsInfo();
            info2.setId("ca-app-pub-3940256099942544/2247696110");
            info2.setAdtype("admob");
            list.add(info2);
            return list;
        }

        /**
         * doLoadNext makes one new instance for each attempt; success ends the waterfall, and
         * failure moves on to the next queued candidate.
         */
        class AdLoaderLitener implements INativeAd.OnNativeAdLoadListener{
            @Override
            public void loadSuccess(INativeAd nativeAd) {
                isLoading=false;
                isLoaded=true;
                // A showAd call that is waiting in doOverTimeBeat polls this field and shows the
                // ad once it is set.
                mNativeAd=nativeAd;
                if(isDebugMode){
                    Log.v(TAG,"native load ad ： ad load success");
                }
                if(mLoadlistener!=null){
                    mLoadlistener.loadSucc();
                }

                if(mLoadTimeFlurry!=null) {
                    mLoadTimeFlurry.endLoad(true);
                }

                if(isShowToast){

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null) {
                                try {
                                    Toast.makeText(mContext, partname+":"+mTempUesAd.mPid+":loaded", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void loadFailed(INativeAd nativeAd, int errorcode) {
                // The queue is checked before polling. With two candidates A and B: A fails while
                // B is still queued, so doLoadNext tries B; B fails with the queue empty, so the
                // listener gets loadFail(0).
                if (mTaskQueue.size() != 0) {
                    if(isShowToast){

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mContext != null) {
                                    try {
                                        Toast.makeText(mContext, partname+":"+mTempUesAd.mPid+":load fail", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });
                    }
                    if(isDebugMode){
                        Log.v(TAG,"native load ad ： ad load fail");
                    }
                    doLoadNext();
                }else{
                    isLoading=false;
                    isLoaded=false;
                    if(isDebugMode){
                        Log.v(TAG,"native load ad ： ad load all ad fail");
                    }
                    if(mLoadlistener!=null){
                        mLoadlistener.loadFail(0);
                    }

                    if(mLoadTimeFlurry!=null) {
                        // Timing is closed with false for an all-fail result, so it is not
                        // counted as a successful load.
                        mLoadTimeFlurry.endLoad(false);
                    }
                }

            }
        }


        private void doLoadedAction(final Context context,NativeAdMangerLoadAdListener listener){
            if(isDebugMode){
                Log.v(TAG,"native load ad："+" have ad loaded");
            }
            if(listener!=null){
                listener.HaveValidAd();
                listener.loadSucc();
            }
        }
        private void doLoadingAction(Context context,NativeAdMangerLoadAdListener listener){
            if(isDebugMode){
                Log.v(TAG,"native load ad ："+" ad is loading");
            }
            if(listener!=null){
                listener.AdNowLoading();
            }
        }
        /**
         * Skips queued candidates whose allowedLoad has turned false since they were queued; if
         * none remain, the load ends with ERROR_NOT_ALLOW_LOAD and isLoading is cleared.
         */
        private void doLoadNext(){
            mTempUesAd=mTaskQueue.poll();
            while (mTempUesAd!=null&&!mTempUesAd.allowedLoad()){

                mTempUesAd=mTaskQueue.poll();

                if(mTempUesAd==null){

                    break;
                }
            }
            if(mTempUesAd==null){
                if(mLoadlistener!=null){
                    mLoadlistener.loadFail(ERROR_NOT_ALLOW_LOAD);
                }
                isLoading=false;
                return;
            }
            if(isShowToast){

                //如果是从子线程回调出来的，需要这一行才能执行以下业务代码
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null) {
                            try {
                                Toast.makeText(mContext, partname+":"+mTempUesAd.mPid+":start load", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }

            mTempUesAd.loadAd(mContext,new AdLoaderLitener());
            if(isDebugMode){
                // Logs how many candidates have been taken from the queue so far: with 3 in the
                // list and 1 still queued it prints 2.
                Log.v(TAG,"ad load ad: "+String.valueOf(partAdList.size()-mTaskQueue.size()));
            }
            // The timeout is armed after loadAd is issued; if the ad has flagged neither success
            // nor failure when it fires, INativeAd sends loadFailed with code 0 to the ad's stored
            // load listener.
            mTempUesAd.setupTimeOut();

        }
    }

    AdLoadTimeFlurryPoint mLoadTimeFlurry;
    AdLoaderHelper mAdLoaderHelper=new AdLoaderHelper();

    /**
     * overtime is in milliseconds and limits how long showAd waits for a load that is already
     * running or that it starts itself.
     */
    public void showAd(final Activity activity, final ViewGroup viewGroup, final long overtime, int layoutResID, final NativeAdMangerShowAdListener listener){

        if(isDebugMode){
            Log.v(TAG,"native show Ad ： show showAd method was call");
        }

        // A new ShowAdHelper for each call gives each show its own elapsed-time counter and
        // handler.
        new ShowAdHelper().showAd(activity,viewGroup,overtime,layoutResID,mAdLoaderHelper,listener);

    }

    class ShowAdHelper{
        /**
         * The no-argument Handler binds to the looper of the thread that calls showAd, so that
         * thread needs a looper, normally the main thread; the wait beats run there.
         */
        Handler handler=new Handler();
        long mPastTime;
        int mLayoutResID;
        public ShowAdHelper(){

        }



        /**
         * Empty base so that the anonymous subclasses below override only the events they forward;
         * onAdOpen and onAdNull are never passed to the caller.
         */
        class AdShowListener implements INativeAd.OnNativeAdShowListener {
            @Override
            public void onAdImpressing() {

            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onAdOpen() {

            }

            @Override
            public void onClicked() {

            }

            @Override
            public void onAdNull() {

            }
        }

        public void showAd(final Activity activity, final ViewGroup viewGroup, final long overtime, int layoutResID, final AdLoaderHelper adLoaderHelper, final NativeAdMangerShowAdListener listener){

            mPastTime=0;
            mLayoutResID=layoutResID;
            mAdLoaderHelper=adLoaderHelper;

            // A load is already running: the caller is told through reloadAd, and the helper polls
            // for mNativeAd without starting another load.
            if(mAdLoaderHelper.getIsLoading()){
                if (listener != null) {
                    listener.reloadAd();
                }
                if(isDebugMode){
                    Log.v(TAG,"native show Ad ： show showAd ad is loading and beat");
                }
                doOverTimeBeat(activity,viewGroup,overtime,listener);
                return;
            }

            if(mNativeAd==null){
                if (listener != null) {
                    listener.reloadAd();
                }

                if(isDebugMode){
                    Log.v(TAG,"native show Ad ： show showAd ad is no ad reload and bet");
                }
                // Starts a load with no listener; the helper learns of the result only through
                // mNativeAd, which the wait beat polls.
                adLoaderHelper.loadAd(mContext,null);
                doOverTimeBeat(activity,viewGroup,overtime,listener);
                return;
            }

            if(isDebugMode){
                Log.v(TAG,"native show Ad ： sbow  showAd ad");
            }

            if(isShowToast){

                //如果是从子线程回调出来的，需要这一行才能执行以下业务代码
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null) {
                            try {
                                Toast.makeText(mContext, partname+":"+mTempUesAd.mPid+":show", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }
            mNativeAd.showAd(activity,viewGroup,layoutResID, new AdShowListener(){
                @Override
                public void onAdImpressing() {
                    super.onAdImpressing();
                    if (listener != null) {
                        listener.showSucc();
                    }
                }

                @Override
                public void onClicked() {
                    super.onClicked();
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }

                @Override
                public void onAdClose() {
                    super.onAdClose();
                    if (listener != null) {
                        listener.onAdColse();
                    }
                }
            });
            // Each loaded ad is shown once; clearing it makes the next showAd or loadAd start a
            // new load.
            mNativeAd=null;
        }
        /**
         * mPastTime counts scheduled beats of 300 ms each rather than measuring clock time. With
         * overtime 1000 the checks see 300, 600 and 900 and keep waiting, then see 1200 and report
         * showFail(0), about 1.2 s after showAd. An overtime of 300 or less fails at the first
         * check unless an ad has arrived.
         */
        private  void doOverTimeBeat(final Activity activity, final ViewGroup viewGroup, final long overtime, final NativeAdMangerShowAdListener listener){
            mPastTime+=30*10;


            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDebugMode) {
                        Log.v(TAG, "show ad do beat ："+String.valueOf(mPastTime));
                    }
                    if (mPastTime < overtime && ( mNativeAd == null)) {
                        doOverTimeBeat(activity,viewGroup,overtime,listener);
                    }else{
                        if ((mPastTime >= overtime) && ( mNativeAd == null)) {
                            //超时
                            if (listener != null) {
                                listener.showFail(0);
                            }
                        }else if(mNativeAd != null){

                            if(isShowToast){

                                //如果是从子线程回调出来的，需要这一行才能执行以下业务代码
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mContext != null) {
                                            try {
                                                Toast.makeText(mContext, partname+":"+mTempUesAd.mPid+":show", Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                });
                            }

                            Log.v(TAG, "show ad beat ："+"get ad and begin show past time = "+String.valueOf(mPastTime));
                            // Uses mLayoutResID saved by showAd, because the layout id parameter
                            // is not final and cannot be captured in this runnable.
                            mNativeAd.showAd(activity,viewGroup,mLayoutResID, new AdShowListener(){
                                @Override
                                public void onAdImpressing() {
                                    super.onAdImpressing();
                                    if (listener != null) {
                                        listener.showSucc();
                                    }
                                }

                                @Override
                                public void onClicked() {
                                    super.onClicked();
                                    if (listener != null) {
                                        listener.onAdClick();
                                    }
                                }

                                @Override
                                public void onAdClose() {
                                    super.onAdClose();
                                    if (listener != null) {
                                        listener.onAdColse();
                                    }
                                }
                            });
                            //移除无效的ad
                            mNativeAd = null;
                        }
                    }
                }
            }, 30*10);

        }
    }

}
