/*
 * Receives an image Uri and an AIEffectBean through the intent and loads a cropped bitmap
 * asynchronously. It hands the bitmap to AIProcessFirstViewController through the inner
 * EnhanceExecute, which also wires native, interstitial and reward ad managers. On the
 * controller's success callback, the result is saved as a JPEG under Pictures in a folder named
 * after the app. ShareActivity then opens with the saved Uri and this screen finishes. The back
 * key goes to the controller first, and its list and reselect callbacks unwind screens through
 * AppManager.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.miribex.levelad.intad.PicsJoinIntAdManager;
import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.miribex.levelad.rewardad.RewardAdManager;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.aiprocess.AIProcessFirstViewController;
import com.cydavan.cartoon.faceapp.anime.application.CydaVanApplication;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.interfaces.OnEnhanceFunctionListener;
import com.cydavan.cartoon.faceapp.anime.utils.AppManager;
import com.cydavan.cartoon.faceapp.anime.utils.SysConfig;

import java.io.File;

import org.obvivex.sysutillib.activity.FragmentActivityTemplate;
import org.obvivex.sysutillib.bitmap.AsyncBitmapCropExecute;
import org.obvivex.sysutillib.bitmap.OnBitmapCropListener;
import org.obvivex.sysutillib.bitmap.output.save.SaveDIR;
import org.obvivex.sysutillib.bitmap.output.save.SaveDoneListener;
import org.obvivex.sysutillib.bitmap.output.save.SaveToSD;

public class ProcessActivity extends FragmentActivityTemplate {

    /**
     * Set on the UI thread once cropping finishes; null until then.
     */
    Bitmap srcBmpFromUser = null;
    Bitmap enhanceScaledResultBmp = null;

    /**
     * Stays null when the intent has no "uri" extra, and initData then shows a toast and finishes.
     */
    private Uri mSrcImageUri;
    private Uri mShareImageUri;

    private EnhanceExecute mEnhanceExcute;

    protected AIEffectBean proceedingMaterial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_before_ad_main);
        Intent intent = getIntent();
        if (intent.hasExtra("uri")) {

            mSrcImageUri = intent.getParcelableExtra("uri");

            //Convert to Uri via File path
            try {
                String uriPath = mSrcImageUri.toString();
                if (!TextUtils.isEmpty(uriPath) && uriPath.startsWith("/storage/")) {
                    mSrcImageUri = Uri.fromFile(new File(uriPath));
                }
            } catch (Exception e0) {

            }
            // A present but null extra ends the screen here, before any loading starts.
            if (mSrcImageUri == null) {
                finish();
                return;
            }
            setSrcImageUri(mSrcImageUri);
        }


        if (getIntent() != null) {
            // A missing extra leaves this null. The crop callback then returns before starting the
            // enhancement, and the loading image stays visible.
            proceedingMaterial = (AIEffectBean) getIntent().getSerializableExtra("ai_material");
        }


        initData();
        AppManager.getAppManager().addActivity(this);
    }


    public void setSrcImageUri(Uri imageUri) {
        this.mSrcImageUri = imageUri;
    }


    protected void initData() {
        // The indicator is hidden only in the crop callback after the enhancement starts, so every
        // early return below leaves it showing.
        showLoading();

        if (mSrcImageUri == null) {
            Toast.makeText(this, "Sorry, can't find your image!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The crop size or quality comes from SysConfig.getImageQuality.
        AsyncBitmapCropExecute.asyncBitmapCrop(
                this,
                mSrcImageUri,
                SysConfig.getImageQuality(this),
                new OnBitmapCropListener() {
                    @Override
                    public void onBitmapCropFinish(final Bitmap bmp) {
                        // Skips the result if the screen is already closing or the bitmap is null
                        // or recycled.
                        if (isFinishing()) {
                            return;
                        }
                        if(bmp == null || bmp.isRecycled()){
                            return;
                        }
                        // The work is posted with runOnUiThread because the controller set up
                        // below builds and shows views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    srcBmpFromUser = bmp;
                                    if (srcBmpFromUser == null || srcBmpFromUser.isRecycled() || proceedingMaterial == null
                                            || proceedingMaterial.getAi_type() == null) {
                                        return;
                                    }

                                    mEnhanceExcute = new EnhanceExecute(ProcessActivity.this,
                                            proceedingMaterial);
                                    mEnhanceExcute.executeEnhance(srcBmpFromUser);
                                    dismissLoading();
                                } catch (Exception e0) {
                                    e0.printStackTrace();
                                }

                            }
                        });
                    }
                });
    }

    public void showLoading() {
        findViewById(R.id.loading_image).setVisibility(View.VISIBLE);

    }

    public void dismissLoading() {
        if (findViewById(R.id.loading_image).getVisibility() == View.VISIBLE) {
            findViewById(R.id.loading_image).setVisibility(View.GONE);
        }
    }

    /**
     * Inner, non-static class that writes the outer screen's result bitmap and calls its save,
     * navigation and ad-manager methods.
     */
    class EnhanceExecute {

        private final Activity mInnerActivity;
        private AIEffectBean proceedMaterial;

        public EnhanceExecute(Activity activity, AIEffectBean material) {
            this.mInnerActivity = activity;
            this.proceedMaterial = material;
        }

        private AIProcessFirstViewController mInnerAIViewController;

        public boolean isEnhanaceApply() {
            return mIsEnhanaceApply;
        }

        /**
         * Set to true only by the success callback, after saveAndShare has been started.
         */
        private boolean mIsEnhanaceApply = false;

        private String mAITite;

        public void executeEnhance(Bitmap bmp) {
            // Each call builds a fresh controller and replaces the previous one used for back-key
            // handling.
            mInnerAIViewController = initEnhanceProcess();
            mInnerAIViewController.setEnhanceSrcBmp(bmp);
            mInnerAIViewController.showGoPage();
        }

        public void disposeEnhance() {
        }

        /**
         * Returns false until a controller exists, so early back presses get the default handling.
         */
        public boolean onKeyProcessBack() {
            boolean isconsume = false;

            if (mInnerAIViewController != null) {
                isconsume = mInnerAIViewController.onBackKeyPress();
            }
            return isconsume;
        }

        private AIProcessFirstViewController initEnhanceProcess() {
            AIProcessFirstViewController aIProcessFirstView = new AIProcessFirstViewController(ProcessActivity.this, proceedMaterial);
            aIProcessFirstView.setUpNativeManager(getNativeManger());
            // getIntManager also starts an interstitial load each time it is called.
            aIProcessFirstView.setUpIntManager(getIntManager());
            aIProcessFirstView.setUpReWardAdManager(getReWardAdManager());
            aIProcessFirstView.setupEnhanceView(mInnerActivity);
            aIProcessFirstView.setOnEnhanceFunctionListener(new OnEnhanceFunctionListener() {

                @Override
                public void onEnhanceApplySuccess(Bitmap bitmap) {
                    enhanceScaledResultBmp = bitmap;
                    saveAndShare(enhanceScaledResultBmp);
                    mIsEnhanaceApply = true;
                }

                @Override
                public void onEnhanceProcessCanced() {
                    disposeEnhance();
                }

                @Override
                public void onBackToAIList() {
                    backToAIListActivity();
                }

                @Override
                public void onReselectPic() {
                    // Both navigation callbacks go through AppManager.finishActivityExclude,
                    // keeping the named screen class.
                    jumpPhotoSelectorActivity(proceedMaterial);
                }

            });

            return aIProcessFirstView;
        }
    }

    public void saveAndShare(Bitmap shareBitmap) {
        //save bitmap to sdcard
        SaveToSD.saveImage(this.getApplicationContext(), shareBitmap, SaveDIR.PICTURES, getResources().getString(R.string.app_name), Bitmap.CompressFormat.JPEG, new SaveDoneListener() {
            @Override
            public void onSavingException(Exception e) {
                e.printStackTrace();
                Toast.makeText(ProcessActivity.this, "picture save failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSaveDone(Uri fileUri) {
                mShareImageUri = fileUri;
                // Only a saved file leads on; a save exception leaves the user on this screen with
                // a message, so saving can be tried again.
                Toast.makeText(ProcessActivity.this, "picture save successfully", Toast.LENGTH_SHORT).show();
                jumpShareActivity();
            }
        });
    }

    void jumpShareActivity() {
        // With no saved Uri it returns without leaving the screen.
        if (mShareImageUri == null) {
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        // The Uri is sent as a string, together with the isFromAIBox flag; finish() then removes
        // this screen so Back from sharing does not return to it.
        intent.putExtra("uri", mShareImageUri.toString());
        intent.putExtra("isFromAIBox", true);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the controller first, and the default handling runs only if the
        // controller does not consume it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEnhanceExcute != null) {
                if (mEnhanceExcute.onKeyProcessBack()) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);

    }


    protected void jumpPhotoSelectorActivity(AIEffectBean material) {
        AppManager.getAppManager().finishActivityExclude(AISinglePhotoSelectorActivity.class);
    }

    protected void backToAIListActivity() {
        AppManager.getAppManager().finishActivityExclude(NewMainActivity.class);
    }


    @Override
    protected void onResume() {

        // A native ad load starts on every resume, including the first, for the "ai_native" slot
        // that HomeSettingActivity can switch toasts on for.
        getNativeManger().loadAd(this, null);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected BoxNatvieAdManager getNativeManger() {

        return BoxNatvieAdManager.getInstance(CydaVanApplication.getContext(), "ai_native");
    }

    protected PicsJoinIntAdManager getIntManager() {
        // Load results are ignored; the manager is returned whether or not an ad has loaded yet.
        PicsJoinIntAdManager intAdManager = PicsJoinIntAdManager.getInstace("base_intad");
        intAdManager.loadAd(this, new PicsJoinIntAdManager.OnIntAdManagerLoadListener() {
            @Override
            public void loadFail(int errcode) {

            }

            @Override
            public void loadSucc() {

            }
        });
        return intAdManager;
    }

    protected RewardAdManager getReWardAdManager(){
        return RewardAdManager.getInstance("ai_reward");
    }
}
