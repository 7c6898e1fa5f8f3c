/*
 * Sets the contract every interstitial source follows: loadAd requests an ad and answers through
 * OnIntAdLoadListener, and showAd displays it and reports what happens through
 * OnIntAdShowListener. Subclasses keep their ad unit id in mPid.
 */
package com.miribex.levelad.intad;

import android.app.Activity;

public abstract class  PicsJoinIntAd {
    protected  String mPid;

    public PicsJoinIntAd() {

    }


    /**
     * 加载
     */

    public abstract void loadAd(Activity activity,OnIntAdLoadListener listener);

    /**
     * 显示广告
     */

    public abstract void showAd(Activity activity,OnIntAdShowListener listener);

    /**
     * The base version ignores the value; a subclass has to override it for a timeout to have any
     * effect.
     */
    public void setTimeout(long mill){

    }
    public interface  OnIntAdLoadListener{
        public void loadSuccess(PicsJoinIntAd IntAd);
        public void loadFailed(PicsJoinIntAd IntAd,int errorCode);
    }
    public interface  OnIntAdShowListener{
        /**
         * 关键函数，第三方数据返回空
         */
        public void onAdNull(PicsJoinIntAd IntAd);
        public void onAdShowed(PicsJoinIntAd IntAd);
        public void onAdClose(PicsJoinIntAd IntAd);
        public void onClicked(PicsJoinIntAd IntAd);
        public void onAdShowFail(PicsJoinIntAd IntAd);
    }
}
