/*
 * Runs the one-screen AI image flow. It stacks a picture preview, a processing screen with a
 * native ad, a result view, a stop-confirm dialog and an ad-loading overlay into the activity's
 * empty_root container, then shows and hides them as the user moves through the flow. The apply
 * click starts an AIProcessingMinTimer: task A reveals the processing screen, and task B processes
 * the source bitmap and calls back with a success or an error. Saving a result first plays a
 * rewarded ad, and the result bitmap goes to the OnEnhanceFunctionListener only if the ad reported
 * a reward before closing. setupEnhanceView, the native manager and the interstitial manager must
 * be set before the click callbacks run, because those fields are used without null checks.
 */
package com.cydavan.cartoon.faceapp.anime.aiprocess;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miribex.levelad.intad.PicsJoinIntAdManager;
import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.miribex.levelad.rewardad.RewardAdManager;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.firebase.FireBaseEventUtils;
import com.cydavan.cartoon.faceapp.anime.interfaces.AIViewClickListener;
import com.cydavan.cartoon.faceapp.anime.interfaces.OnEnhanceFunctionListener;
import com.cydavan.cartoon.faceapp.anime.utils.AIViewConfig;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;
import com.cydavan.cartoon.faceapp.anime.view.ViewAINativeAdProcessing;
import com.cydavan.cartoon.faceapp.anime.view.ViewAIPicShow;
import com.cydavan.cartoon.faceapp.anime.view.ViewAIProcessingStopDialog;
import com.cydavan.cartoon.faceapp.anime.view.ViewAIResult;

import org.cyvirix.aiimage.AIImageError;

public class AIProcessFirstViewController implements AIViewClickListener {

    private static final String TAG = "ProcessFirstViewController";

    ViewAINativeAdProcessing viewAIProcessing;
    ViewAIPicShow viewAIPicShow;
    ViewAIResult viewAIResult;


    ViewAIProcessingStopDialog processingStopDialog;
    LoadindAdView loadindAdView;

    EditText mEditText;
    TextView imageSize, imageSize2;

    /**
     * Input picture for task B, also shown while the result is pressed for contrast; it must be
     * set before showGoPage or the apply click.
     */
    Bitmap enhanceSrcBmp;
    /**
     * Written by task B's success callback; the result page shows it, contrast release restores
     * it, and an earned reward hands it to the listener.
     */
    Bitmap enhanceScaledResultBmp;

    public OnEnhanceFunctionListener mEnhanceFunctionListener;

    private AIProcessingMinTimer mAIProcessingMinTimer;

    ConstraintLayout dialog_tips_error;

    TextView txt_error_content;

    /**
     * Milliseconds the error banner stays visible after showErrorTip.
     */
    private long TOAST_DELAY_TIME = 3 * 1000;

    BoxNatvieAdManager mNatvieAdManger;
    RewardAdManager mRewardAdManager;

    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * controller; it runs the delayed banner hide and the delayed photo-selector tip.
     */
    Handler mHandler = new Handler();

    /**
     * Counts save taps since the last setupEnhanceView and is put into the ad events, so the third
     * tap reports "3time_save".
     */
    private int mSaveClickTimes;

    /**
     * Callbacks for the rewarded ad started by loadingAndShowAd; isUserEarned links onAdEarn to
     * onAdColse, which decides whether the result is released.
     */
    private RewardAdManager.OnRewardAdManagerShowAdListener mOnAdShowListener = new RewardAdManager.OnRewardAdManagerShowAdListener() {


        @Override
        public void showSucc() {
            // Starts loading the next rewarded ad as soon as this one shows, so a later save tap
            // has one ready.
            if (mRewardAdManager != null) {
                if (null != activity) {
                    mRewardAdManager.load(activity, null);
                }
            }


            AIViewConfig.showStateToast(activity, "广告展示成功");
            isAdHasShow = true;

            // Cleared on each successful show so a reward from an earlier ad cannot unlock this
            // one; only onAdEarn sets it back to true.
            isUserEarned = false;
            loadindAdView.hide();

            FlurryEventUtils.sendFlurryEvent("AI_AD_video_Use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "AI_ad_watch_videoshow");
            FlurryEventUtils.sendFlurryEvent("AI_AD_time", mSaveClickTimes + "time_save", "video_show");
        }

        @Override
        public void showFail(int code) {

            isAdHasShow = false;
            loadindAdView.hide();
            showADLoadingTimeOutDialog();
            AIViewConfig.showStateToast(activity, "广告展示失败");
        }

        @Override
        public void onAdClick() {
            AIViewConfig.showStateToast(activity, "广告点击");
        }

        @Override
        public void onAdColse() {
            AIViewConfig.showStateToast(activity, "关闭广告");

            FlurryEventUtils.sendFlurryEvent("AI_AD_video_Use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "AI_ad_watch_videoclose");
            loadindAdView.hide();

            // With a reward the result bitmap goes to the listener; without one, the user sees the
            // not-finished tip and nothing is delivered.
            if (isUserEarned) {
                if (mEnhanceFunctionListener != null) {
                    mEnhanceFunctionListener.onEnhanceApplySuccess(enhanceScaledResultBmp);
                }
            } else {
                showADClosedDialog();
            }

        }

        @Override
        public void onAdEarn() {
            AIViewConfig.showStateToast(activity, "获得奖励");

            FlurryEventUtils.sendFlurryEvent("AI_AD_video_Use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "AI_ad_watch_videocomplete");
            FlurryEventUtils.sendFlurryEvent("AI_AD_time", mSaveClickTimes + "time_save", "video_show_completed");

            isUserEarned = true;
        }

        // Shows the blocking overlay while the manager loads an ad; the overlay's visibility later
        // decides whether a timeout is reported.
        @Override
        public void reloadAd() {
            AIViewConfig.showStateToast(activity, "onTimerStart");
            loadindAdView.show();
        }

        @Override
        public void onAdTimeOut() {
            viewAIPicShow.pointBtnVerifyApply();
            AIViewConfig.showStateToast(activity, "onTimeOut");
            // The tip appears only while the overlay is still up; after the back key hides it (see
            // onBackKeyPress), a later timeout shows nothing.
            if (loadindAdView.isShow()) {
                loadindAdView.hide();
                showADLoadingTimeOutDialog();
            }

            FlurryEventUtils.sendFlurryEvent("AI_AD_video_Load", "df", "AI_ad_watch_overtime");
        }
    };

    private boolean isAdHasShow = false;

    private boolean isUserEarned;

    private Activity activity;

    private AIEffectBean proceedMaterial;

    public AIProcessFirstViewController(Context context, AIEffectBean aiMaterial) {
        proceedMaterial = aiMaterial;
    }


    /**
     * 设置处理bitmap
     *
     * @param bmp
     */
    public void setEnhanceSrcBmp(Bitmap bmp) {
        enhanceSrcBmp = bmp;
    }

    /**
     * 添加监听
     *
     * @param mEnhanceFunctionListener
     */
    public void setOnEnhanceFunctionListener(OnEnhanceFunctionListener mEnhanceFunctionListener) {
        this.mEnhanceFunctionListener = mEnhanceFunctionListener;
    }

    /**
     * Builds every view once and keeps the activity for later callbacks. All FrameLayout children
     * fill empty_root, and a child added later draws above earlier ones, so the loading overlay
     * ends up on top of the stop dialog, processing screen, result and preview.
     */
    public void setupEnhanceView(Activity activity) {
        this.activity = activity;
        // Resets the save counter for this setup, so repeated setups start counting from zero.
        mSaveClickTimes = 0;
        FrameLayout emptyroot = activity.findViewById(R.id.empty_root);
        viewAIPicShow = new ViewAIPicShow(activity, proceedMaterial);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        emptyroot.addView(viewAIPicShow, params);

        viewAIPicShow.setViewClickCallBack(this);


        viewAIResult = new ViewAIResult(activity, proceedMaterial);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        emptyroot.addView(viewAIResult, params);

        viewAIResult.setViewClickCallBack(this);
        viewAIResult.hide();

        // Only the ai type "sr" gets the "Enhance" title on both pages; any other value, null
        // included, gets "Effect".
        if ("sr".equals(proceedMaterial.getAi_type())) {
            viewAIPicShow.setPageTitle("Enhance");
            viewAIResult.setPageTitle("Enhance");
        } else {
            viewAIPicShow.setPageTitle("Effect");
            viewAIResult.setPageTitle("Effect");
        }

        viewAIProcessing = new ViewAINativeAdProcessing(activity);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        emptyroot.addView(viewAIProcessing, params);
        viewAIProcessing.hide();

        processingStopDialog = new ViewAIProcessingStopDialog(activity, proceedMaterial);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        emptyroot.addView(processingStopDialog, params);

        processingStopDialog.setViewClickCallBack(this);
        processingStopDialog.hide();


        loadindAdView = new LoadindAdView(activity);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        emptyroot.addView(loadindAdView, params);
        loadindAdView.hide();


        mEditText = activity.findViewById(R.id.minEdge);
        imageSize = activity.findViewById(R.id.imagesize);
        imageSize2 = activity.findViewById(R.id.imagesize2);
        dialog_tips_error = activity.findViewById(R.id.dialog_tips_error);
        txt_error_content = activity.findViewById(R.id.txt_error_content);

    }


    public void setUpNativeManager(BoxNatvieAdManager manager) {
        mNatvieAdManger = manager;


    }

    public void setUpReWardAdManager(RewardAdManager manager) {
        mRewardAdManager = manager;
    }


    /**
     * 显示界面
     */
    public void showGoPage() {
        viewAIPicShow.show();

        viewAIPicShow.hideWatchAdTip();

        viewAIPicShow.setIconFreeHide();
        // The preview starts with "Get"; failures and error tips later change it to "Retry".
        viewAIPicShow.setBtnTxt("Get");
        viewAIPicShow.setAIBitmapSrc(enhanceSrcBmp);
        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "show");
    }


    private void showProcessNativeAd() {
        ViewGroup adContainer = viewAIProcessing.getNativeAdParent();

        // A style value of "1" picks the first native layout; any other value, null included,
        // falls back to the second.
        if ("1".equals(AIViewConfig.getNativeAdStyle())) {
            mNatvieAdManger.showAd(activity, adContainer, 5000L, R.layout.native_ad_layout_admob_ai, null);
        } else {
            mNatvieAdManger.showAd(activity, adContainer, 5000L, R.layout.native_ad_layout_admob2_ai, null);
        }


    }

    @Override
    public void onBtnVerifyClick() {

        FireBaseEventUtils.sendFirebasePoint(activity, "ai_go_click");

        // A new timer is made on each click, so onAIProcessStopConfirm cancels only the tasks of
        // the latest run.
        mAIProcessingMinTimer = new AIProcessingMinTimer(activity, proceedMaterial);
        //注册timer task a
        mAIProcessingMinTimer.doTaskA(new AIProcessingMinTimer.ProcessAListener() {

            @Override
            public void timerStart() {
                // The processing screen appears only when task A's timer starts, not at the click
                // itself.
                viewAIProcessing.show();
            }

            @Override
            public void timerFinish() {

            }
        });
        //注册timer task b  活着回调
        mAIProcessingMinTimer.doTaskB(enhanceSrcBmp, new AIProcessingMinTimer.ProcessBListener() {

            @Override
            public void onSucess(Bitmap bmp, long processId, boolean cancelled) {
                // The result is stored before the success page is built, because that page and the
                // save flow both read this field.
                enhanceScaledResultBmp = bmp;
                showAISuccessPage();
            }

            @Override
            public void onError(AIImageError errorCode, long processId, boolean cancelled) {
                onAIBmpProcessFail(errorCode);
            }

            @Override
            public void onInstantError(AIImageError.AIImageErrorCode errorCode) {
                handleInstantError(errorCode);
            }
        });
        // Fills the processing screen's ad slot in the same click, so the ad loads while task B
        // runs.
        showProcessNativeAd();


        FlurryEventUtils.sendFlurryEvent("ai_effect_request_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "start_request");
    }

    @Override
    public void onReselectPic() {
        if (mEnhanceFunctionListener != null) {
            mEnhanceFunctionListener.onReselectPic();
        }

    }

    @Override
    public void onAIPicShowBackClick() {
        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "back");
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }


    @Override
    public void onAIResultSaveClick() {

        mSaveClickTimes++;
        FlurryEventUtils.sendFlurryEvent("ai_effect_use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "ai_success_save");

        loadingAndShowAd();
    }

    @Override
    public void onAIResultContactTouchDown() {
        // Pressing shows the original picture in the result view, and onAIResultContactTouchUp
        // puts the processed one back.
        FlurryEventUtils.sendFlurryEvent("ai_effect_use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "ai_success_contrast");
        if (viewAIResult != null) {
            viewAIResult.setResultBitmap(enhanceSrcBmp);
        }
    }

    @Override
    public void onAIResultContactTouchUp() {
        if (viewAIResult != null) {
            viewAIResult.setResultBitmap(enhanceScaledResultBmp);
        }
    }

    @Override
    public void onAIProcessStopConfirm() {
        FlurryEventUtils.sendFlurryEvent("ai_processing_back_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "service_back_confirm");
        viewAIPicShow.pointBtnVerifyApply();
        viewAIProcessing.hide();
        // Cancels the running timer's tasks; this relies on an apply click having created
        // mAIProcessingMinTimer.
        mAIProcessingMinTimer.cancelAllTask();
    }

    @Override
    public void onAIResultBackConfirm() {
        FlurryEventUtils.sendFlurryEvent("ai_effect_use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "ai_success_back_popup_confirm");
        // Leaving the result page goes through an interstitial; the listener's onBackToAIList runs
        // from its close, fail or timeout callbacks.
        showIntAd(activity);

    }

    PicsJoinIntAdManager intAdManager;

    public void showIntAd(Activity activity) {

        // showSucc does nothing, so navigation back to the list waits until the shown ad closes;
        // intAdManager must already be set through setUpIntManager.
        intAdManager.showAd(activity, 80L, new PicsJoinIntAdManager.OnIntAdManagerShowAdListener() {
            @Override
            public void reloadAd() {


            }

            @Override
            public void showSucc() {


            }

            @Override
            public void showFail(int code) {
                if (mEnhanceFunctionListener != null) {
                    mEnhanceFunctionListener.onBackToAIList();
                }
            }

            @Override
            public void onAdColse() {
                if (mEnhanceFunctionListener != null) {
                    mEnhanceFunctionListener.onBackToAIList();
                }
            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdTimeOut() {
                if (mEnhanceFunctionListener != null) {
                    mEnhanceFunctionListener.onBackToAIList();
                }
            }
        });

    }

    /**
     * Runs the view changes through runOnUiThread so task B's callback can safely come from any
     * thread.
     */
    public void showAISuccessPage() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                viewAIProcessing.hide();

                viewAIResult.show(proceedMaterial);
                viewAIResult.setResultBitmap(enhanceScaledResultBmp);
            }
        });
    }

    private void handleErrorDialog(AIImageError errorCode) {

        if (errorCode == null) {
            return;
        }

        // A null error returns early above, so an error callback without details changes no
        // dialog.
        switch (errorCode.mCode) {
            case AIIMAGE_NETWORK_ERROR:
                AIViewConfig.showStateToast(activity, "处理的回调：AIIMAGE_NETWORK_ERROR");
                showNoNetWorkDialog();
                viewAIPicShow.pointBtnVerifyApply();
                break;
            // Only the ref code 1006 leads to the photo-selector tip, posted 800 ms later; any
            // other server code shows the busy tip and resets the apply button.
            case AIIMAGE_SERVER_ERROR:
                AIViewConfig.showStateToast(activity, "处理的回调：AIIMAGE_SERVER_ERROR_" + errorCode.mRefCode);
                //确定errorcode 1006 才会弹框
                if (errorCode.mRefCode == 1006) {
                    //显示错误
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            showNoFaceDialog();
                        }
                    }, 800);


                } else {
                    showTimeOutDialog();
                    viewAIPicShow.pointBtnVerifyApply();
                }

                break;

            // Every other error code is handled like a timeout: busy tip plus apply-button reset.
            default:
                showTimeOutDialog();
                viewAIPicShow.pointBtnVerifyApply();
                break;

        }

    }


    /**
     * Hides the processing screen and sets "Retry" on the UI thread before the error dialog is
     * chosen.
     */
    private void onAIBmpProcessFail(AIImageError errorCode) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                viewAIProcessing.hide();

                viewAIPicShow.setBtnTxt("Retry");

                handleErrorDialog(errorCode);
            }
        });

    }


    public void handleInstantError(AIImageError.AIImageErrorCode errorCode) {

        try {

            // Every code except AIIMAGE_SUCCESS falls to default, which hides processing and shows
            // the busy tip; success needs no handling here because the result arrives through
            // onSucess.
            switch (errorCode) {

                default:
                    viewAIPicShow.pointBtnVerifyApply();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                viewAIProcessing.hide();

                                showTimeOutDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    break;

                case AIIMAGE_SUCCESS:
                    break;
            }

        } catch (Exception e) {
        }
    }

    private void loadingAndShowAd() {
        isAdHasShow = false;

        if (mRewardAdManager != null && activity != null) {
            // The configured timeout is in seconds and is turned into milliseconds here, so a
            // setting of 10 gives 10000 ms; with no reward manager or activity, a save tap does
            // nothing.
            mRewardAdManager.showAd(activity, AIViewConfig.getTimeOverTime() * 1000, mOnAdShowListener);
        }

    }

    private void showADLoadingTimeOutDialog() {
        showErrorTip(activity.getString(R.string.ad_not_ready_tip));
    }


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
     * Common path for all tip messages: it sets the text, shows the banner, switches the preview
     * button to "Retry", logs a retry event and schedules the banner to hide after
     * TOAST_DELAY_TIME.
     */
    private void showErrorTip(String text) {
        txt_error_content.setText(text);
        dialog_tips_error.setVisibility(View.VISIBLE);
        viewAIPicShow.setBtnTxt("Retry");
        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "retry");
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dialog_tips_error.setVisibility(View.GONE);
            }
        }, TOAST_DELAY_TIME);
    }

    /**
     * Shown in place of the error banner; it points the user to choose another photo from the
     * preview.
     */
    private void showNoFaceDialog() {
        viewAIPicShow.showPhotoSelectorTip();
        FlurryEventUtils.sendFlurryEvent("ai_popup", "gopage_chooseimage_instroduce", "show");
    }


    /**
     * Handles the back key by closing the topmost layer first: loading overlay, stop dialog,
     * watch-ad dialog, the result view's own step, then the preview's. Returns true when the press
     * was consumed and false to let the host handle it.
     */
    public boolean onBackKeyPress() {

        if (loadindAdView.isShow()) {
            loadindAdView.hide();
            // Marks the pending reward ad as cancelled by the user, so a load that finishes later
            // does not pop up over the screen.
            unListenAd();

            return true;
        }

        if (processingStopDialog.isShow()) {
            processingStopDialog.hide();
            FlurryEventUtils.sendFlurryEvent("ai_processing_back_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "service_back_cancel");
            return true;
        }

        if (viewAIResult.isWatchAdDialogShow()) {
            viewAIResult.hideWatchAdDialog();
            return true;
        }

        if (viewAIResult.backStep()) {
            return true;
        }

        if (viewAIPicShow.backKey()) {
            return true;
        }


        // While processing, back does not leave; it asks for confirmation, and
        // onAIProcessStopConfirm does the cancel.
        if (viewAIProcessing.isShow()) {
            processingStopDialog.show();
            return true;
        }

        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "back");
        // Nothing local was open, so false lets the caller close the screen.
        return false;
    }

    public void unListenAd() {
        if (mRewardAdManager != null) {
            mRewardAdManager.setUserCancel(true);
        }
    }

    public void setUpIntManager(PicsJoinIntAdManager intAdManager) {
        this.intAdManager = intAdManager;
    }
}
