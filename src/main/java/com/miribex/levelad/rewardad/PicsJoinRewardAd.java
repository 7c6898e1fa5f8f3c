/*
 * Base class for rewarded ads. It holds the pid, the load listener and the two flags loadSuccess
 * and loadFailed, which subclasses set from their SDK callbacks. setupTimeOut starts a thread that
 * sleeps getTimeOutTime() seconds and then posts to mHandler. The handler calls
 * mLoadAdListener.loadFailed() only if neither flag is set by then, so a load still pending at the
 * deadline is reported as failed. Subclasses supply loading, showing and the wiring of the show
 * listener.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class PicsJoinRewardAd {
    protected static final String TAG = "RewardAd";

    public interface OnRewardAdLoadListener{
        void loadFailed();//广告加载失败
        void loadSuccess();//广告加载成功
    }

    public interface OnRewardAdShowListener{
        //广告奖励结束
        public abstract void onUserEarnedReward(boolean isReward, String name);
        /**
         * 当广告电影播放完成，用户要关闭时调用
         */
        public abstract void onAdDismissedFullScreenContent();

        /**
         * 广告展示失败
         */
        public abstract void onAdFailedToShowFullScreenContent(int error);
        /*
        广告已展示
         */
        public abstract void onAdShowedFullScreenContent();

        public abstract void onAdClicked();

        public abstract void onAdNotReady();
    }

    /**
     * Package-private, so subclasses here can read it to decide whether to log.
     */
    boolean isDebugMode = false;
    public void setDebugMode() {
        isDebugMode = true;
    }

    protected OnRewardAdLoadListener mLoadAdListener;

    /**
     * Overridable: the admob subclass gates loadAd on this value, and the applovin subclass
     * overrides it to return true.
     */
    public  boolean allowedLoad(){
        return allowedLoad;
    }

    private boolean allowedLoad;
    public void setAllowedLoad(boolean allowedLoad){
        this.allowedLoad = allowedLoad;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * Once set, nothing in these classes clears it, so later timeouts for the same object stay
     * silent.
     */
    private boolean loadSuccess;//广告成功，成功不再回调，仅回调一次
    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    private boolean loadFailed;//广告失败，失败不在回调

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public void setContext(Context context){};

    private  boolean sameAsNextPriority = false;


    /**
     * Ad unit id, set by each subclass constructor.
     */
    protected String mPid;

    public abstract String getClassname();

    public abstract boolean initallow();

    public abstract int getShowPriority();


    public abstract void loadAd(Activity context, OnRewardAdLoadListener loadListener);


    public abstract  void setOnRewardAdLoadListener(OnRewardAdLoadListener onRewardAdLoadListener);

    public abstract void showAd(Activity context, OnRewardAdShowListener showListener);

    public abstract void dispose();


    /**
     * A no-argument Handler binds to the Looper of the thread that creates this object, so that
     * thread needs a Looper, and the timeout check runs on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the SDK succeeds after the deadline, the listener can hear loadFailed from here
            // and loadSuccess later from the subclass.
            if (isLoadSuccess()) {

                return;
            }
            if (isLoadFailed()) {

                return;
            }

            //超时回调
            if (mLoadAdListener != null) {
                mLoadAdListener.loadFailed();
            }

        }
    };

    public void setupTimeOut(){
        Thread thread=new Thread(new Runnable() {
            public void run() {
                try {
                    // The value is in seconds; with the default of 10, the thread sleeps 10000 ms
                    // before posting.
                    Thread.sleep(getTimeOutTime()*1000);
                    mHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Subclasses may override this; the admob version reads the value from LevelTestGroupUtils.
     */
    protected int getTimeOutTime(){
        return 10;
    }

}
