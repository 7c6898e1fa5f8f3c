/*
 * Runs one AI image-effect screen for a single AIEffectBean. setupEnhanceView stacks four views
 * inside the activity's empty_root frame: a preview, a processing overlay, a stop-confirmation
 * dialog and a loading view. showWatchAdPage then shows the source bitmap. A verify click starts
 * an AIProcessingMinTimer with a display task and a processing task, while a native ad fills the
 * overlay. Success hands the result to the OnEnhanceFunctionListenerNew2; failures become timed
 * tip banners or a photo-selector hint, with the button relabeled "Retry". setEnhanceSrcBmp,
 * setUpNativeManager and setupEnhanceView must run before any click, since their fields are used
 * without null checks.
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

import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.miribex.levelad.rewardad.RewardAdManager;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.interfaces.AIProcessClickListener;
import com.cydavan.cartoon.faceapp.anime.interfaces.OnEnhanceFunctionListenerNew2;
import com.cydavan.cartoon.faceapp.anime.utils.AIViewConfig;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;
import com.cydavan.cartoon.faceapp.anime.view.ViewAINativeAdProcessing;
import com.cydavan.cartoon.faceapp.anime.view.ViewAIPicShowNew2;
import com.cydavan.cartoon.faceapp.anime.view.ViewAIProcessingStopDialogNew2;

import org.cyvirix.aiimage.AIImageError;

/**
 * Implements AIProcessClickListener so the preview and the stop dialog can route their button
 * callbacks back into this controller.
 */
public class AIProcessFirstViewControllerTest implements AIProcessClickListener {
    private static final String TAG = "ProcessFirstViewController";

    /**
     * 原始AI 化之前的图片
     */
    Bitmap enhanceSrcBmp;
    /**
     * 处理成功返回的图片
     */
    Bitmap enhanceScaledResultBmp;

    ViewAIPicShowNew2 viewAIPicShow;
    ViewAINativeAdProcessing viewAIProcessing;
    ViewAIProcessingStopDialogNew2 processingStopDialog;
    LoadindAdView loadindAdView;
    EditText mEditText;
    TextView imageSize, imageSize2;


    private Activity activity;
    private AIEffectBean proceedMaterial;

    private int mSaveClickTimes;

    ConstraintLayout dialog_tips_error;
    TextView txt_error_content;

    /**
     * How long an error banner from showErrorTip stays visible before the handler hides it.
     */
    private long TOAST_DELAY_TIME = 3000;//ms

    /**
     * A Handler built with no Looper argument binds to the constructing thread's looper, so the
     * delayed view updates posted here only land on the main thread if the object is created
     * there.
     */
    Handler mHandler = new Handler();

    public OnEnhanceFunctionListenerNew2 mEnhanceFunctionListener;

    /**
     * Replaced on every verify click; onAIProcessStopConfirm cancels through it, which relies on
     * the stop dialog only opening while processing is under way.
     */
    private AIProcessingMinTimer mAIProcessingMinTimer;
    private boolean isAdHasShow = false;



    public AIProcessFirstViewControllerTest(Context context, AIEffectBean aiMaterial) {

        proceedMaterial = aiMaterial;

    }

    public void setEnhanceSrcBmp(Bitmap enhanceSrcBmp) {
        this.enhanceSrcBmp = enhanceSrcBmp;
    }

    public void setOnEnhanceFunctionListener(OnEnhanceFunctionListenerNew2 listener) {
        mEnhanceFunctionListener = listener;
    }

    /**
     * Views are added in order, so later FrameLayout children draw above earlier ones: loading
     * view on top, then stop dialog, overlay, preview. Each overlay is hidden right after being
     * added.
     */
    public void setupEnhanceView(Activity screen) {
        activity = screen;
        mSaveClickTimes = 0;
        FrameLayout root = activity.findViewById(R.id.empty_root);

        viewAIPicShow = new ViewAIPicShowNew2(activity, proceedMaterial);
        root.addView(viewAIPicShow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        viewAIPicShow.setViewClickCallBack(this);
        // Only the type "sr" gets "Enhance"; any other value, null included, gets "Effect", and
        // the constant-first equals avoids a null pointer.
        if ("sr".equals(proceedMaterial.getAi_type())) {
            viewAIPicShow.setPageTitle("Enhance");
        } else {
            viewAIPicShow.setPageTitle("Effect");
        }


        viewAIProcessing = new ViewAINativeAdProcessing(activity);
        root.addView(viewAIProcessing, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        viewAIProcessing.hide();

        processingStopDialog = new ViewAIProcessingStopDialogNew2(activity, proceedMaterial);
        root.addView(processingStopDialog, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        processingStopDialog.setViewClickCallBack(this);
        processingStopDialog.hide();

        loadindAdView = new LoadindAdView(activity);
        root.addView(loadindAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadindAdView.hide();

        mEditText = activity.findViewById(R.id.minEdge);
        imageSize = activity.findViewById(R.id.imagesize);
        imageSize2 = activity.findViewById(R.id.imagesize2);
        // The error banner and its text live in the activity's own layout and are reused by every
        // showErrorTip call.
        dialog_tips_error = activity.findViewById(R.id.dialog_tips_error);
        txt_error_content = activity.findViewById(R.id.txt_error_content);
    }


    BoxNatvieAdManager mNatvieAdManger;

    /**
     * Must be called before a verify click, because showProcessNativeAd calls this manager without
     * a null check.
     */
    public void setUpNativeManager(BoxNatvieAdManager aNatvieAdManger) {

        mNatvieAdManger = aNatvieAdManger;


    }


    /**
     * Shows the preview with the unprocessed bitmap, labels the button "Get" and logs a "show"
     * event.
     */
    public void showWatchAdPage() {
        viewAIPicShow.show();
        viewAIPicShow.hideWatchAdTip();
        viewAIPicShow.setIconFreeHide();
        viewAIPicShow.setBtnTxt("Get");
        viewAIPicShow.setAIBitmapSrc(enhanceSrcBmp);
        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "show");
    }

    RewardAdManager mRewardAdManager;

    /**
     * A native ad style of "1" picks the first layout; any other value, including null, falls back
     * to the second.
     */
    private void showProcessNativeAd() {
        ViewGroup parent = viewAIProcessing.getNativeAdParent();
        if ("1".equals(AIViewConfig.getNativeAdStyle())) {
            mNatvieAdManger.showAd(activity, parent, 5000, R.layout.native_ad_layout_admob_ai, null);
        } else {
            mNatvieAdManger.showAd(activity, parent, 5000, R.layout.native_ad_layout_admob2_ai, null);
        }
    }

    private boolean isUserEarned;

    @Override
    public void onBtnVerifyClick() {

        mAIProcessingMinTimer = new AIProcessingMinTimer(activity, proceedMaterial);
        // timerStart reveals the processing overlay; timerFinish does nothing, so the overlay
        // stays up until a success or failure path hides it.
        mAIProcessingMinTimer.doTaskA(new AIProcessingMinTimer.ProcessAListener() {
            @Override
            public void timerStart() {
                viewAIProcessing.show();
            }

            @Override
            public void timerFinish() {

            }
        });

        // The result is stored before showAISuccessPage reads it; processId and isCancel are
        // ignored in every callback.
        mAIProcessingMinTimer.doTaskB(enhanceSrcBmp, new AIProcessingMinTimer.ProcessBListener() {
            @Override
            public void onSucess(Bitmap bitmap, long processId, boolean isCancel) {
                enhanceScaledResultBmp = bitmap;
                showAISuccessPage();
            }

            @Override
            public void onError(AIImageError error, long processId, boolean isCancel) {
                onAIBmpProcessFail(error);
            }

            @Override
            public void onInstantError(AIImageError.AIImageErrorCode errorCode) {
                handleInstantError(errorCode);
            }
        });


        // The ad is requested only after both timer tasks have been started.
        showProcessNativeAd();
        FlurryEventUtils.sendFlurryEvent("ai_effect_request_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "start_request");
    }


    @Override
    public void onReselectPic() {
        if (null != mEnhanceFunctionListener) {
            mEnhanceFunctionListener.onReselectPic();
        }
    }


    @Override
    public void onAIPicShowBackClick() {
        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "back");
        // Guards against finishing an activity that is already closing or was never attached.
        if (activity != null) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

    }

    @Override
    public void onAIProcessStopConfirm() {
        FlurryEventUtils.sendFlurryEvent("ai_processing_back_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "service_back_confirm");
        // The preview button is reset via pointBtnVerifyApply, then the overlay is hidden and both
        // timer tasks are cancelled.
        viewAIPicShow.pointBtnVerifyApply();
        viewAIProcessing.hide();
        mAIProcessingMinTimer.cancelAllTask();
    }


    public void showAISuccessPage() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
        // callbacks from a worker thread can touch views. The overlay is hidden before the result
        // is passed on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewAIProcessing.hide();
                if (mEnhanceFunctionListener != null) {
                    mEnhanceFunctionListener.onEnhanceSuccess(enhanceScaledResultBmp);
                }
            }
        });
    }

    private void handleErrorDialog(AIImageError error) {

        // A null error leaves only what the caller already did: overlay hidden, button reading
        // "Retry".
        if (null == error) {
            return;
        }
        switch (error.mCode) {
            case AIIMAGE_NETWORK_ERROR:
                AIViewConfig.showStateToast(activity, "处理的回调：" + "AIIMAGE_NETWORK_ERROR");
                showNoNetWorkDialog();
                viewAIPicShow.pointBtnVerifyApply();
                break;
            case AIIMAGE_SERVER_ERROR:
                AIViewConfig.showStateToast(activity, "处理的回调：" + "AIIMAGE_SERVER_ERROR" + "_" + error.mRefCode);
                // A server error with refCode 1006 skips the banner and, 800 ms later, shows the
                // photo-selector tip without calling pointBtnVerifyApply. Example: SERVER_ERROR
                // with refCode 1006 gives a toast now and the tip at 800 ms; refCode 500 gives the
                // server-busy banner at once.
                if (error.mRefCode == 1006) {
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
            // Every code other than network and server errors gets the same server-busy banner.
            default:
                showTimeOutDialog();
                viewAIPicShow.pointBtnVerifyApply();
                break;
        }
    }

    /**
     * Hops to the UI thread, then hides the overlay and relabels the button before picking the
     * error tip.
     */
    private void onAIBmpProcessFail(final AIImageError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                viewAIProcessing.hide();
                viewAIPicShow.setBtnTxt("Retry");
                handleErrorDialog(error);
            }
        });
    }

    /**
     * AIIMAGE_SUCCESS is ignored. Any other code calls pointBtnVerifyApply on the calling thread,
     * then hides the overlay and shows the busy banner on the UI thread. A null code throws in the
     * switch and the outer catch swallows it.
     */
    public void handleInstantError(AIImageError.AIImageErrorCode errorCode) {

        try {
            switch (errorCode) {
                case AIIMAGE_SUCCESS:
                    break;
                default:
                    viewAIPicShow.pointBtnVerifyApply();
                    activity.runOnUiThread(new Runnable() {
                        @Override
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
            }
        } catch (Exception e) {

        }

    }

    /**
     * 广告请求超时
     */
    private void showADLoadingTimeOutDialog() {
        showErrorTip(activity.getString(R.string.ad_not_ready_tip));
    }

    /**
     * 广告没有看完就关闭 的提示
     */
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
     * Each call posts its own hide after TOAST_DELAY_TIME. Tips shown at 0 ms and 2000 ms leave
     * the banner hidden at 3000 ms, one second after the second tip. Every call also logs a
     * "retry" event.
     */
    private void showErrorTip(String error) {
        txt_error_content.setText(error);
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
     * Only a hint on the preview plus an analytics event; unlike showErrorTip, it does not change
     * the button text.
     */
    private void showNoFaceDialog() {
        viewAIPicShow.showPhotoSelectorTip();
        FlurryEventUtils.sendFlurryEvent("ai_popup", "gopage_chooseimage_instroduce", "show");
    }


    /**
     * Closes the topmost layer first: loading view, stop dialog, then whatever the preview itself
     * consumes. A back press during processing opens the stop dialog instead of leaving. Returning
     * true means handled; false logs "back" and leaves the press to the caller.
     */
    public boolean onBackKeyPress() {
        if (loadindAdView.isShow()) {
            loadindAdView.hide();
            unListenAd();
            return true;
        } else {
            if (processingStopDialog.isShow()) {
                processingStopDialog.hide();
                FlurryEventUtils.sendFlurryEvent("ai_processing_back_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "service_back_cancel");
                return true;
            } else {
                if (viewAIPicShow.backKey()) {
                    return true;
                } else {
                    if (viewAIProcessing.isShow()) {
                        processingStopDialog.show();
                        return true;
                    }
                }
            }
        }

        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "back");
        return false;
    }

    /**
     * Marks the user as cancelling on the reward manager when one is set; otherwise does nothing.
     */
    public void unListenAd() {
        if (mRewardAdManager != null) {
            mRewardAdManager.setUserCancel(true);
        }
    }

}
