/*
 * Loads the photo named in the launching intent, decodes it off the main thread, and passes it
 * with the chosen effect material to an inner EnhanceExecute, which builds the
 * AIProcessFirstViewControllerTest that runs the watch-ad and processing screens. The controller
 * reports back through a listener, and each callback becomes navigation from this activity: to
 * AIResultActivity with the result, to the photo selector, or to the effect list. Back presses are
 * offered to the controller first. onCreate sets the source URI and the material before initData
 * runs, because initData reads both.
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

import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.miribex.levelad.rewardad.RewardAdManager;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.aiprocess.AIProcessFirstViewControllerTest;
import com.cydavan.cartoon.faceapp.anime.application.CydaVanApplication;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.interfaces.OnEnhanceFunctionListenerNew2;
import com.cydavan.cartoon.faceapp.anime.utils.AppManager;
import com.cydavan.cartoon.faceapp.anime.utils.SysConfig;

import java.io.File;

import org.obvivex.sysutillib.activity.FragmentActivityTemplate;
import org.obvivex.sysutillib.bitmap.AsyncBitmapCropExecute;
import org.obvivex.sysutillib.bitmap.OnBitmapCropListener;
import org.obvivex.sysutillib.bitmap.output.save.SaveDIR;
import org.obvivex.sysutillib.bitmap.output.save.SaveDoneListener;
import org.obvivex.sysutillib.bitmap.output.save.SaveToSD;

public class ProcessActivityNew2 extends FragmentActivityTemplate {
    /**
     * Stays null when the intent has no "uri" extra, which makes initData show a toast and finish.
     */
    private Uri mSrcImageUri;

    //结果分享图
    private Uri mShareImageUri;

    // 用户选择的进行处理的图
    Bitmap srcBmpFromUser = null;

    /**
     * 高级处理结果图
     */
    Bitmap enhanceScaledResultBmp = null;

    /**
     * Created only after decoding succeeds and a material with an AI type is present; until then
     * back presses get the default handling.
     */
    private EnhanceExecute mEnhanceExcute;
    protected AIEffectBean proceedingMaterial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_before_ad_main);
        Intent intent = getIntent();
        if (intent.hasExtra("uri")) {
            // Both locals start as the raw extra. A bare filesystem path such as
            // /storage/emulated/0/a.jpg has no scheme, so it is rebuilt as a file URI. A null
            // extra makes toString throw; the catch swallows that, and the null check below
            // finishes the activity.
            Uri tmpUri = mSrcImageUri = intent.getParcelableExtra("uri");
            try {
                String tmpUriStr = tmpUri.toString();
                if (!TextUtils.isEmpty(tmpUriStr) && tmpUriStr.startsWith("/storage/")) {
                    mSrcImageUri = Uri.fromFile(new File(tmpUriStr));
                }
            } catch (Exception e) {
            }
            if (mSrcImageUri == null) {
                finish();
                return;
            }

            setSrcImageUri(mSrcImageUri);
        }

        if (getIntent() != null) {
            // If this extra is absent, decoding still runs but the enhancement never starts.
            proceedingMaterial = (AIEffectBean) getIntent().getSerializableExtra("ai_material");
        }
        initData();

        AppManager.getAppManager().addActivity(this);
    }

    public void setSrcImageUri(Uri srcImageUri) {
        mSrcImageUri = srcImageUri;
    }

    protected void initData() {
        // The loading image stays up until the enhancement has been started on the decoded bitmap.
        showLoading();
        if (mSrcImageUri == null) {
            Toast.makeText(this, "Sorry, can't find your image!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //获取图片，
        AsyncBitmapCropExecute.asyncBitmapCrop(this, mSrcImageUri, SysConfig.getImageQuality(this), new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bmp) {
                if (!isFinishing()) {
                    if (bmp == null || bmp.isRecycled()) {

                        return;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ProcessActivityNew2.this.srcBmpFromUser = bmp;
                                    // All four conditions must hold; otherwise the bitmap is kept
                                    // but no processing screen appears.
                                    if (srcBmpFromUser != null && !srcBmpFromUser.isRecycled() && ProcessActivityNew2.this.proceedingMaterial != null && ProcessActivityNew2.this.proceedingMaterial.getAi_type() != null) {
                                        mEnhanceExcute = new EnhanceExecute(ProcessActivityNew2.this, proceedingMaterial);
                                        mEnhanceExcute.executeEnhance(ProcessActivityNew2.this.srcBmpFromUser);
                                        dismissLoading();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        return;
                    }
                }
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the controller reports that it handled the press; otherwise
        // the default handling closes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mEnhanceExcute != null) {
                if (mEnhanceExcute.onKeyProcessBack()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转到结果页
     *
     * @param imgBmp
     */
    public void jumpToResultActivity(Bitmap imgBmp) {
        Intent intent = new Intent(ProcessActivityNew2.this, AIResultActivity.class);
        // Handed over in fields: in the intent a phone-sized photo passes the binder's 1 MB limit.
        AIResultActivity.resultBmp = imgBmp;
        AIResultActivity.srcBmp = srcBmpFromUser;
        // The material travels as a Serializable extra, and finishing keeps this screen out of the
        // back stack behind the result.
        intent.putExtra("ai_material", proceedingMaterial);
        startActivity(intent);
        finish();
    }

    /**
     * 保存图片, 跳转到分享页面
     */
    public void saveAndShare(Bitmap shareBitmap) {
        // Writes a JPEG into the Pictures directory under a folder named by the app_name string.
        // The share URI is set only in onSaveDone, so the share screen opens only after a
        // successful save.
        SaveToSD.saveImage(getApplicationContext(), shareBitmap, SaveDIR.PICTURES, getResources().getString(R.string.app_name), Bitmap.CompressFormat.JPEG, new SaveDoneListener() {
            @Override
            public void onSavingException(Exception e) {
                e.printStackTrace();
                Toast.makeText(ProcessActivityNew2.this, "picture save failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSaveDone(Uri uriPath) {
                mShareImageUri = uriPath;
                Toast.makeText(ProcessActivityNew2.this, "picture save successfully", Toast.LENGTH_SHORT).show();
                jumpShareActivity();
            }
        });
    }

    /**
     * 跳转到分享页面
     */
    void jumpShareActivity() {
        if (mShareImageUri == null) return;

        Intent intent = new Intent(this, ShareActivity.class);
        // Sent as a string because ShareActivity reads it with getStringExtra and parses it back;
        // isFromAIBox makes ShareActivity set its mFrom to 4 and send its AI analytics events.
        intent.putExtra("uri", mShareImageUri.toString());
        intent.putExtra("isFromAIBox", true);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到照片选择页
     */
    protected void jumpPhotoSelectorActivity(AIEffectBean material) {
        Intent intent = new Intent(this, AISinglePhotoSelectorActivity.class);
        // CLEAR_TOP brings an existing selector in this task to the front and closes the
        // activities above it instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ai_material", material);
        intent.putExtra("AIBoxFirstOpenGallery", false);
        intent.putExtra("reselect", true);
        startActivity(intent);

        finish();
    }

    /**
     * 跳转到特效列表页
     */
    protected void jumpAIListActivity() {
        // This activity is not finished, so the effect list opens on top of it.
        Intent intent = new Intent(this, NewMainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Requests a native ad on every resume with no listener; the same accessor supplies the
        // manager handed to the controller in initEnhanceProcess.
        getNativeManger().loadAd(this, null);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected BoxNatvieAdManager getNativeManger() {
        return BoxNatvieAdManager.getInstance(CydaVanApplication.getContext(), AdConfig.getAiProcessNativeFirebasePart());
    }

    protected RewardAdManager getReWardAdManager() {
        return RewardAdManager.getInstance("ai_reward");
    }


    /**
     * Owns the processing controller for one source bitmap and turns its listener callbacks into
     * navigation in the outer activity.
     */
    class EnhanceExecute {
        private boolean mIsEnhanaceApply = false;

        public boolean isEnhanaceApply() {
            return mIsEnhanaceApply;
        }

        private AIProcessFirstViewControllerTest mInnerAIViewController;
        private final Activity mInnerActivity;

        private String mAITite;
        private AIEffectBean proceedMaterial;

        public EnhanceExecute(Activity innerActivity, AIEffectBean proceedMaterial) {
            this.mInnerActivity = innerActivity;
            this.proceedMaterial = proceedMaterial;
        }

        public void executeEnhance(Bitmap srcBmp) {
            // initEnhanceProcess wires the ad manager, views and listener before the controller
            // receives the bitmap and shows the watch-ad page.
            mInnerAIViewController = initEnhanceProcess();
            mInnerAIViewController.setEnhanceSrcBmp(srcBmp);
            mInnerAIViewController.showWatchAdPage();
        }

        public void disposeEnhance() {
        }

        public boolean onKeyProcessBack() {
            // Returns false before executeEnhance has run, so the activity falls back to default
            // back handling.
            if (mInnerAIViewController != null) {
                return mInnerAIViewController.onBackKeyPress();
            } else {
                return false;
            }
        }


        // 高级处理的展示流程
        private AIProcessFirstViewControllerTest initEnhanceProcess() {
            AIProcessFirstViewControllerTest m_vAIProcessViewController = new AIProcessFirstViewControllerTest(ProcessActivityNew2.this, proceedMaterial);
            m_vAIProcessViewController.setUpNativeManager(getNativeManger());
            m_vAIProcessViewController.setupEnhanceView(this.mInnerActivity);
            m_vAIProcessViewController.setOnEnhanceFunctionListener(new OnEnhanceFunctionListenerNew2() {
                @Override
                public void onEnhanceProcessCanced() {
                    disposeEnhance();
                }

                @Override
                public void onEnhanceApplySuccess(Bitmap bmp) {
                }

                @Override
                public void onEnhanceSuccess(Bitmap bmp) {
                    // 高级操作 操作完成
                    ProcessActivityNew2.this.enhanceScaledResultBmp = bmp;
                    jumpToResultActivity(enhanceScaledResultBmp);
                }

                @Override
                public void onBackToAIList() {
                    ProcessActivityNew2.this.jumpAIListActivity();
                }

                @Override
                public void onReselectPic() {
                    // The current material is kept, so the user returns to the same effect with a
                    // new photo.
                    ProcessActivityNew2.this.jumpPhotoSelectorActivity(proceedMaterial);
                }
            });
            return m_vAIProcessViewController;

        }


    }


}
