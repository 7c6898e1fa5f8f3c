/*
 * Sends one bitmap to an AI image service through AIImageProcess, reports the outcome to an
 * EnhanceProcessListener and logs analytics events along the way. startProcess downsizes the
 * bitmap when the material's request area calls for it. startEnhanceProcess then builds the
 * AIImageProcess, points it at a randomly chosen URL and submits the image; pointInstantError logs
 * the synchronous return code, which is also kept for getEnhanceImageErrorCode. Asynchronous
 * results reach the inner listener, which clears isProcessingImage, shows a state toast and,
 * unless cancelEnhanceProcess has set isCancelProcess, forwards either the error or the result
 * after the material's output scale is applied.
 */
package com.cydavan.cartoon.faceapp.anime.aiprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.utils.AIViewConfig;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;

import java.util.Random;

import org.cyvirix.aiimage.AIImageError;
import org.cyvirix.aiimage.AIImageProcess;

public class AIProcess {

    /**
     * Set by cancelEnhanceProcess and reset at the start of each submission; results that arrive
     * while it is true are logged but not forwarded.
     */
    private boolean isCancelProcess = false;

    AIImageProcess.AIImageProcessListener mAiProcessListener;

    private EnhanceProcessListener mEnhanceProcessLitener;

    public interface EnhanceProcessListener {
        void onImageProcessed(Bitmap bitmap, long processId, boolean isCancelProcess);

        void onImageProcessFailed(AIImageError aiImageError, long processId, boolean isCancelProcess);
    }

    AIImageError.AIImageErrorCode enhanceImageErrorCode;

    private long mProcessId;

    Context context;

    AIEffectBean proceedMaterial;

    Toast toast;

    public AIProcess(Context context, EnhanceProcessListener listener, AIEffectBean material) {
        this.context = context;
        mEnhanceProcessLitener = listener;
        this.proceedMaterial = material;
    }

    public void startProcess(Bitmap bmp) {


        // Without a material or its ai_type there is nothing to request, so the call returns
        // without any callback.
        if (proceedMaterial == null) return;
        if (TextUtils.isEmpty(proceedMaterial.getAi_type())) return;
        try {

            long requestArea = proceedMaterial.getAi_request_area();

            // A missing or non-positive request area falls back to 1920*1080 = 2,073,600 pixels as
            // the target passed to getScale.
            if (requestArea <= 0) {
                requestArea = 1920L * 1080L;
            }
            RequestToSeverTypeNormal rts = new RequestToSeverTypeNormal();
            float scale = rts.getScale(bmp, requestArea);

            // A scale of exactly 1 or 0 sends the original bitmap; any other value sends the
            // bitmap from getScaledBmp.
            if (scale == 1f || scale == 0f) {
                startEnhanceProcess(bmp);
            } else {
                startEnhanceProcess(rts.getScaledBmp(bmp));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isProcessingImage = false;

    private void startEnhanceProcess(Bitmap mSrcBitmap) {
        try {
            // Clearing the cancel flag here lets an AIProcess that was cancelled be reused for a
            // new submission.
            this.isCancelProcess = false;
            isProcessingImage = true;
            if (mEnhanceProcessLitener != null) {
                mAiProcessListener = new AIImageProcess.AIImageProcessListener() {

                    @Override
                    public void onImageProcessFailed(final AIImageError aiImageError) {
                        isProcessingImage = false;
                        // The failure is logged through flurryPointProcessError before the cancel
                        // check, so cancelled requests are still counted.
                        AIViewConfig.showStateToast(context, "处理失败");
                        flurryPointProcessError(aiImageError);
                        if (isCancelProcess) return;
                        if (mEnhanceProcessLitener != null) {
                            mEnhanceProcessLitener.onImageProcessFailed(aiImageError, mProcessId, isCancelProcess);
                        }
                    }

                    @Override
                    public void onImageProcessed(Bitmap bmp) {

                        aiSuccess(bmp, mProcessId, isCancelProcess);
                    }
                };
            }
            mAiEnhanceProcess = new AIImageProcess(context, mAiProcessListener);

            // Picks one entry of ai_url uniformly at random, which spreads requests over the
            // listed servers. A null or empty array throws here, and the process keeps its
            // existing base URL.
            try {
                String[] strings = proceedMaterial.getAi_url();
                Random random = new Random();
                int index = random.nextInt(strings.length);
                String url = strings[index];
                mAiEnhanceProcess.updateBaseUrl(url);
            } catch (Exception e) {
            }
            // processImage returns an immediate code for the submission; the final result arrives
            // later through the listener.
            enhanceImageErrorCode = mAiEnhanceProcess.processImage(mSrcBitmap, proceedMaterial.getAi_type());
            pointInstantError();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void aiSuccess(Bitmap bmp, long mProcessId, boolean isCancelProcess) {//提示处理成功
        this.isProcessingImage = false;
        AIViewConfig.showStateToast(context, "处理成功");
        // Both the flag value passed in and the current field are checked, and either one being
        // true stops delivery to the listener.
        if (isCancelProcess) return;
        if (proceedMaterial == null) return;
        // The material's ai_output_scale is handed to BackFromSeverTypeNormal, whose getResultBmp
        // produces the bitmap given to the listener.
        float scale = proceedMaterial.getAi_output_scale();
        BackFromSever backFromSever = new BackFromSeverTypeNormal();
        backFromSever.setScaleToRestore(scale);
        if (mEnhanceProcessLitener != null && !this.isCancelProcess) {
            FlurryEventUtils.sendFlurryEvent("ai_effect_response_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "process_SUCCESS");
            mEnhanceProcessLitener.onImageProcessed(backFromSever.getResultBmp(bmp), mProcessId, isCancelProcess);
        }
    }

    private AIImageProcess mAiEnhanceProcess;

    /**
     * The flag is set first, so any callback that still arrives skips forwarding; the
     * AIImageProcess is then cancelled and released.
     */
    public void cancelEnhanceProcess() {
        isCancelProcess = true;
        if (mAiEnhanceProcess != null) {
            mAiEnhanceProcess.cancelProcess();
            mAiEnhanceProcess.releaseAndClean();
        }
    }


    /**
     * Unlike cancelEnhanceProcess, this leaves isCancelProcess unchanged and only releases the
     * AIImageProcess.
     */
    public void cleanAndRelease() {
        if (mAiEnhanceProcess != null) {
            mAiEnhanceProcess.releaseAndClean();
        }
    }


    public AIImageError.AIImageErrorCode getEnhanceImageErrorCode() {
        return enhanceImageErrorCode;
    }

    public boolean isProcessingImage() {
        return isProcessingImage;
    }

    /**
     * Records the error code for getEnhanceImageErrorCode and sends one response event per code.
     * Server and local errors append mRefCode to the event value, and codes not listed send
     * nothing.
     */
    public void flurryPointProcessError(AIImageError aiImageError) {
        if (aiImageError == null) return;

        enhanceImageErrorCode = aiImageError.mCode;
        switch (aiImageError.mCode) {
            case AIIMAGE_BUSY:
                FlurryEventUtils.sendFlurryEvent(("ai_effect_response_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "process_FAIL_BUSY");
                break;
            case AIIMAGE_TIMEOUT:
                FlurryEventUtils.sendFlurryEvent(("ai_effect_response_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "process_FAIL_TIMEOUT");
                break;
            case AIIMAGE_NETWORK_ERROR:
                FlurryEventUtils.sendFlurryEvent(("ai_effect_response_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "process_FAIL_NETWORK_ERROR");
                break;
            case AIIMAGE_UNSUPPORTED_TYPE:
                FlurryEventUtils.sendFlurryEvent(("ai_effect_response_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "process_FAIL_UNSUPPORTED_TYPE");
                break;
            case AIIMAGE_IMAGE_INVALID:
                FlurryEventUtils.sendFlurryEvent(("ai_effect_response_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "process_FAIL_IMAGE_INVALID");
                break;
            case AIIMAGE_IMAGE_THREAD_FAIL:
                FlurryEventUtils.sendFlurryEvent(("ai_effect_response_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "process_FAIL_IMAGE_THREAD_FAIL");
                break;
            case AIIMAGE_HTTP_ERROR:
                FlurryEventUtils.sendFlurryEvent(("ai_effect_response_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "process_FAIL_HTTP_ERROR");
                break;
            case AIIMAGE_SERVER_ERROR:
                FlurryEventUtils.sendFlurryEvent(("ai_effect_response_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "process_FAIL_SERVER_ERROR" + aiImageError.mRefCode);

                break;
            case AIIMAGE_LOCAL_ERROR:
                FlurryEventUtils.sendFlurryEvent(("ai_effect_response_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "process_FAIL_LOCAL_ERROR_" + aiImageError.mRefCode);
                break;
            case AIIMAGE_UNKNOWN_ERROR:
                FlurryEventUtils.sendFlurryEvent(("ai_effect_response_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "process_FAIL_UNKNOWN_ERROR");
                break;
        }
    }

    /**
     * Logs the code returned by processImage. Busy, invalid image and thread failure mean no
     * request is in flight, so isProcessingImage is cleared for those. A null code throws in the
     * switch and the catch ignores it.
     */
    public void pointInstantError() {

        AIImageError.AIImageErrorCode code = null;
        try {
            code = getEnhanceImageErrorCode();
            switch (code) {
                case AIIMAGE_BUSY:
                    this.isProcessingImage = false;
                    FlurryEventUtils.sendFlurryEvent(("ai_effect_request_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "request_FAIL_AIIMAGE_BUSY");
                    break;
                case AIIMAGE_IMAGE_INVALID:
                    this.isProcessingImage = false;
                    FlurryEventUtils.sendFlurryEvent(("ai_effect_request_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "request_FAIL_AIIMAGE_IMAGE_INVALID");
                    break;
                case AIIMAGE_IMAGE_THREAD_FAIL:
                    this.isProcessingImage = false;
                    FlurryEventUtils.sendFlurryEvent(("ai_effect_request_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "request_FAIL_AIIMAGE_IMAGE_THREAD_FAIL");
                    break;
                case AIIMAGE_SUCCESS:
                    FlurryEventUtils.sendFlurryEvent(("ai_effect_request_" + proceedMaterial.getGroup_name()), proceedMaterial.getName(), "request_SUCCESS");
                    break;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reuses a single Toast, so a new message replaces the text of the one already created.
     */
    private void showToast(String string) {
        if (toast == null) {
            toast = Toast.makeText(context, string, Toast.LENGTH_LONG);
        }
        toast.setText(string);
        toast.show();
    }
}
