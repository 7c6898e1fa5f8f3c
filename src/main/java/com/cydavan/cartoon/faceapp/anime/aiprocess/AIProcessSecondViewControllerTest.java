/*
 * Drives the result screen shown after AI processing. setupEnhanceView adds a result view, a
 * full-screen ad-loading overlay and a stop dialog to the activity's empty_root frame, and routes
 * the result view's taps back to this controller. A save tap logs analytics and asks the reward ad
 * manager to show an ad. The ad listener then hides the overlay and, when the ad closes, either
 * hands the processed bitmap to the enhance listener if a reward was earned or shows a timed error
 * tip. The activity, bitmaps, listener and ad managers come in through setters. setupEnhanceView
 * must run before showAISuccessPage, onBackKeyPress or any ad callback, because they use the views
 * and activity it fills in.
 */
package com.cydavan.cartoon.faceapp.anime.aiprocess;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.miribex.levelad.rewardad.RewardAdManager;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.interfaces.AIResultClickListener;
import com.cydavan.cartoon.faceapp.anime.interfaces.OnEnhanceFunctionListenerNew2;
import com.cydavan.cartoon.faceapp.anime.utils.AIViewConfig;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;
import com.cydavan.cartoon.faceapp.anime.view.ViewAIProcessingStopDialog;
import com.cydavan.cartoon.faceapp.anime.view.ViewAIResultNew2;

/**
 * Implements AIResultClickListener so that save, contrast and back-confirm taps on viewAIResult
 * arrive in the onAIResult* methods below.
 */
public class AIProcessSecondViewControllerTest implements AIResultClickListener {
    private static final String TAG = "ProcessFirstViewController";
    private Activity activity;

    public OnEnhanceFunctionListenerNew2 mEnhanceFunctionListener;

    BoxNatvieAdManager mNatvieAdManger;
    RewardAdManager mRewardAdManager;

    //结果页
    ViewAIResultNew2 viewAIResult;

    //增强可以弹窗
    ViewAIProcessingStopDialog processingStopDialog;

    //加载的广告过渡页
    LoadindAdView loadindAdView;

    //原图
    Bitmap enhanceSrcBmp;
    //处理后的结果图
    Bitmap enhanceScaledResultBmp;

    private AIProcessingMinTimer mAIProcessingMinTimer ;

    private int mSaveClickTimes;

    Handler mHandler ;

    EditText mEditText;
    TextView imageSize;
    TextView imageSize2;

    ConstraintLayout dialog_tips_error;
    TextView txt_error_content;


    //取消的时候调用
    public void unListenAd(){
        if (mRewardAdManager != null) {
            mRewardAdManager.setUserCancel(true);
        }

    }

    /**
     * Callbacks for the showAd request made in loadingAndShowAd. isAdHasShow and isUserEarned are
     * the state these callbacks share across one ad showing.
     */
    private RewardAdManager.OnRewardAdManagerShowAdListener mOnAdShowListener = new RewardAdManager.OnRewardAdManagerShowAdListener() {
        @Override
        public void reloadAd() {
            AIViewConfig.showStateToast(activity,"onTimerStart");
            loadindAdView.show();
        }

        @Override
        public void showSucc() {

            // Preloads the next ad as soon as this one is on screen. It then resets isUserEarned
            // so that only an onAdEarn during this showing counts.
            if (mRewardAdManager != null && activity != null) {
                mRewardAdManager.load(activity, null);
            }
            AIViewConfig.showStateToast(activity,"发请求");
            isAdHasShow = true;
            isUserEarned = false;
            loadindAdView.hide();


            //统计部分
            FlurryEventUtils.sendFlurryEvent("AI_AD_video_Use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "AI_ad_watch_videoshow");
            FlurryEventUtils.sendFlurryEvent("AI_AD_time", mSaveClickTimes + "time_save", "video_show");

        }

        @Override
        public void showFail(int errorCode) {
            isAdHasShow = false;
            loadindAdView.hide();
        }

        @Override
        public void onAdColse() {
            AIViewConfig.showStateToast(activity,"关闭广告");

            FlurryEventUtils.sendFlurryEvent("AI_AD_video_Use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "AI_ad_watch_videoclose");


            loadindAdView.hide();

            //用户已获得奖励
            if (isUserEarned) {
                if (mEnhanceFunctionListener != null) {
                    mEnhanceFunctionListener.onEnhanceApplySuccess(enhanceScaledResultBmp);
                }
            }else {
                showADClosedDialog();
            }
        }

        @Override
        public void onAdClick() {

        }

        @Override
        public void onAdEarn() {
            AIViewConfig.showStateToast(activity,"获得奖励");

            FlurryEventUtils.sendFlurryEvent("AI_AD_video_Use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "AI_ad_watch_videocomplete");
            FlurryEventUtils.sendFlurryEvent("AI_AD_time", mSaveClickTimes + "time_save", "video_show_completed");

            isUserEarned = true;
        }

        //Overtime是当用户点击使用按钮时 [开始计时]请求广告,倒计时结束时发现没显示广告[结束计时]
        @Override
        public void onAdTimeOut() {
            AIViewConfig.showStateToast(activity,"onTimeOut");
            // The tip appears only while the overlay is still visible. A timeout after the overlay
            // is hidden is still logged, but nothing is shown.
            if (loadindAdView.isShow()) {
                loadindAdView.hide();
                showADLoadingTimeOutDialog();
            }

            FlurryEventUtils.sendFlurryEvent("AI_AD_video_Load", "df", "AI_ad_watch_overtime");
        }
    };

    /**
     * How long showErrorTip keeps the tip visible, in milliseconds (3000 = 3 s).
     */
    private long TOAST_DELAY_TIME = 3000;

    private AIEffectBean proceedMaterial;

    /**
     * The Handler binds to the Looper of the constructing thread, and that thread later runs the
     * delayed hide in showErrorTip.
     */
    public AIProcessSecondViewControllerTest(Context context, AIEffectBean aiMaterial) {
        mHandler = new Handler();
        proceedMaterial = aiMaterial;
    }

    public void setEnhanceSrcBmp(Bitmap enhanceSrcBmp) {
        this.enhanceSrcBmp = enhanceSrcBmp;
    }

    public void setEnhanceScaledResultBmp(Bitmap enhanceScaledResultBmp) {
        this.enhanceScaledResultBmp = enhanceScaledResultBmp;
    }

    public void setOnEnhanceFunctionListener(OnEnhanceFunctionListenerNew2 listener) {
        this.mEnhanceFunctionListener = listener;
    }


    /**
     * Each call adds three more full-size children to empty_root. Children added later draw on
     * top, so the loading overlay and the stop dialog sit above the result view. mSaveClickTimes
     * restarts at 0 here.
     */
    public void setupEnhanceView(Activity activity) {
        this.activity = activity;

        mSaveClickTimes = 0;

        FrameLayout emptyRoot = activity.findViewById(R.id.empty_root);
        //创建结果视图
        viewAIResult = new ViewAIResultNew2(activity, proceedMaterial);
        emptyRoot.addView(viewAIResult, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        viewAIResult.setViewClickCallBack(this);
        viewAIResult.hide();

        // ai type "sr" gets the title "Enhance" and every other value gets "Effect". Calling
        // equals on the literal means a null ai type also falls to "Effect".
        if ("sr".equals(proceedMaterial.getAi_type()))
        {
            viewAIResult.setPageTitle("Enhance");
        }
        else
        {
            viewAIResult.setPageTitle("Effect");
        }



        //视频加载页
        loadindAdView = new LoadindAdView(activity);
        emptyRoot.addView(loadindAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadindAdView.hide();

        processingStopDialog = new ViewAIProcessingStopDialog(activity, proceedMaterial);
        emptyRoot.addView(processingStopDialog, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        processingStopDialog.hide();

        mEditText = activity.findViewById(R.id.minEdge);
        imageSize = activity.findViewById(R.id.imagesize);
        imageSize2 = activity.findViewById(R.id.imagesize2);

        // showErrorTip writes to these two views, so the activity layout must contain them.
        dialog_tips_error = activity.findViewById(R.id.dialog_tips_error);
        txt_error_content = activity.findViewById(R.id.txt_error_content);

    }

    public void setUpNativeManager(BoxNatvieAdManager natvieAdManger)
    {
        this.mNatvieAdManger = natvieAdManger;
    }

    public void setUpReWardAdManager(RewardAdManager rewardAdManger)
    {
        this.mRewardAdManager = rewardAdManger;
    }

    @Override
    public void onAIResultSaveClick() {

        // This count feeds the "time_save" analytics label in the ad callbacks. For example, the
        // third save logs "3time_save".
        mSaveClickTimes ++;

        FlurryEventUtils.sendFlurryEvent("ai_effect_use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(),
                "ai_success_save");

        loadingAndShowAd();

    }

    /**
     * Touch down shows the original bitmap and touch up restores the processed one, which gives a
     * press-and-hold before/after comparison.
     */
    @Override
    public void onAIResultContactTouchDown() {

        FlurryEventUtils.sendFlurryEvent("ai_effect_use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(),
                "ai_success_contrast");

        if(viewAIResult != null)
        {
            viewAIResult.setResultBitmap(enhanceSrcBmp);
        }
    }

    @Override
    public void onAIResultContactTouchUp() {
        if(viewAIResult != null)
        {
            viewAIResult.setResultBitmap(enhanceScaledResultBmp);
        }
    }

    @Override
    public void onAIResultBackConfirm() {
        FlurryEventUtils.sendFlurryEvent("ai_effect_use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(),
                "ai_success_back_popup_confirm");

        if (mEnhanceFunctionListener != null) {
            mEnhanceFunctionListener.onBackToAIList();
        }
    }


    /**
     * Posts to the UI thread, so it may be called from any thread. enhanceScaledResultBmp should
     * be set beforehand, because it is read when the runnable runs.
     */
    public void showAISuccessPage()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                viewAIResult.show(proceedMaterial);
                viewAIResult.setResultBitmap(enhanceScaledResultBmp);
            }
        });

    }

    private boolean isUserEarned;

    private boolean isAdHasShow = false;

    //显示广告
    private void loadingAndShowAd()
    {

        isAdHasShow = false;

        if (mRewardAdManager != null && activity != null) {
            // getTimeOverTime() is multiplied by 1000 before it is passed. For example, 10 becomes
            // 10000 ms. If the manager or the activity is null, no request is made and no callback
            // follows.
            mRewardAdManager.showAd(activity, AIViewConfig.getTimeOverTime() * 1000, mOnAdShowListener);
        }

    }


    //加载广告超时
    private void showADLoadingTimeOutDialog() {
        showErrorTip(activity.getString(R.string.ad_not_ready_tip));
    }

    //没看够关闭广告
    private void showADClosedDialog() {
        showErrorTip(activity.getString(R.string.ad_not_finish_tip));
    }


    private void showNoNetWorkDialog() {
        showErrorTip(activity.getString(R.string.no_network_tip));
    }

    private void showTimeOutDialog() {
        showErrorTip(activity.getString(R.string.server_busy_tip));
    }

    /**
     * Each call posts its own hide. If tip A shows at t=0 and tip B at t=2 s, A's timer hides the
     * view at t=3 s, so B stays up for only 1 s.
     */
    private void showErrorTip( String error) {

        txt_error_content.setText(error);

        dialog_tips_error.setVisibility(View.VISIBLE);
        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "retry");
        mHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                dialog_tips_error.setVisibility(View.GONE);
            }
        }, TOAST_DELAY_TIME);
    }


    /**
     * Returns true when the press is consumed. The overlay goes first (and also cancels the ad),
     * then the stop dialog, then the result view's own backStep. Returning false after logging
     * lets the caller handle back.
     */
    public boolean onBackKeyPress() {
        if (loadindAdView.isShow()) {
            loadindAdView.hide();
            unListenAd();
            return true;
        }

        if(processingStopDialog.isShow())
        {
            processingStopDialog.hide();
            FlurryEventUtils.sendFlurryEvent("ai_processing_back_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "service_back_cancel");
            return true;
        }

        if (viewAIResult.backStep()) {
            return true;
        }

        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "back");

        return false;
    }

}
