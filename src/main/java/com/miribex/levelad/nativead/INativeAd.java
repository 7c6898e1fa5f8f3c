/*
 * Base class for one native ad source: subclasses implement loading and showing, while the base
 * keeps the pid, the load and show listeners, and three flags (allowed to load, load succeeded,
 * load failed) that subclasses set. setupTimeOut starts a thread that sleeps for getTimeOutTime
 * seconds and then sends a message to mHandler. The handler reports loadFailed with code 0 to the
 * stored load listener unless either result flag is already set. A manager is expected to call
 * loadAd and then setupTimeOut for each attempt.
 */
package com.miribex.levelad.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

public abstract  class INativeAd {

    protected OnNativeAdLoadListener listener;
    protected OnNativeAdShowListener showlistener;
    protected String mPid;
    private boolean sameAsNextPriority=false;

    public abstract String getClassname();

    public abstract int getShowPriority();

    //广告是否可以加载
    private boolean allowedLoad;
    public abstract boolean initallow();
    public boolean allowedLoad(){
        return allowedLoad;
    }

    public void setAllowedLoad(boolean allow){
        this.allowedLoad=allow;
    }

    private boolean loadSuccess;
    public boolean isLoadSuccess(){
        return this.loadSuccess;
    }
    public void setLoadSuccess(boolean success){
        this.loadSuccess=success;
    }

    private boolean loadFailed;
    public boolean isLoadFailed(){
        return this.loadFailed;
    }
    public void setLoadFailed(boolean failed){
        this.loadFailed=failed;
    }

    public void setupTimeOut(){

        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The default of 35 gives a 35000 ms sleep, and subclasses can override
                    // getTimeOutTime. Each call starts its own thread, so two calls send two
                    // timeout messages.
                    Thread.sleep(getTimeOutTime()*1000);
                    mHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();


    }
    //load ad

    public abstract void loadAd(Context context,OnNativeAdLoadListener loadListener);

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the ad, and the timeout callback arrives there rather than on the sleeping
     * thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both flags are read when the message arrives; only with neither set does the stored
            // listener get loadFailed(this, 0).
            if(isLoadSuccess()){
                return;
            }
            if(isLoadFailed()){
                return;
            }

            if(listener!=null){
                listener.loadFailed(INativeAd.this,0);
            }
        }
    };


    //Activity context
    public abstract void showAd(Activity context,ViewGroup viewGroup,int layoutId,OnNativeAdShowListener showAdListener);

    protected int getTimeOutTime(){
        return 35;
    }


    public abstract void showAd(OnNativeAdShowListener showAdListener);
    public abstract void setOnNativeAdLoadListener(OnNativeAdLoadListener loadListener);

    public abstract void dispose();

    public interface OnNativeAdLoadListener {
        void loadSuccess(INativeAd nativeAd);
        void loadFailed(INativeAd nativeAd, int errorcode);
    }

    public interface OnNativeAdShowListener {
        void onAdImpressing();
        void onAdClose();
        void onAdOpen();
        void onClicked();
        void onAdNull();
    }

    protected boolean getReloadWhenClicked(){
        return false;
    }
    protected boolean getDissmissWhenClicked(){
        return false;
    }

}
