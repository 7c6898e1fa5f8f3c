/*
 * Displays an image given as a URI string extra, both as a thumbnail and as an expandable
 * full-screen view, and offers share targets through the ShareOp bar. The image is decoded once in
 * initView, and onDestroy recycles it. A native ad is shown on each resume, and RateUtil is asked
 * for its rating dialog on create. Analytics events carry the material's group and name only when
 * mFrom is 4, the AI-flow route. Back and home both close every activity AppManager tracks except
 * NewMainActivity.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.firebase.FireBaseEventUtils;
import com.cydavan.cartoon.faceapp.anime.rate.RateUtil;
import com.cydavan.cartoon.faceapp.anime.utils.AppManager;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;
import com.cydavan.cartoon.faceapp.anime.utils.ShareOp;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.obvivex.sysutillib.bitmap.output.share.ShareToApp;
import org.obvivex.sysutillib.bitmap.output.share.ShareToFacebook;
import org.obvivex.sysutillib.bitmap.output.share.ShareToInstagram;
import org.obvivex.sysutillib.bitmap.output.share.ShareToNoTagApp;
import org.obvivex.sysutillib.packages.OtherAppPackages;
import org.obvivex.sysutillib.sysutillib.ScreenInfoUtil;

public class ShareActivity extends AppCompatActivity implements ShareOp.OnShareOpListener {

    ImageView iv_preview, iv_picshow;
    View vTopBack_Share, vHome;
    public Uri shareUri;
    Bitmap shareBitmap;
    View fl_picshow;
    ShareOp vTopBarOp;
    /**
     * 4 when the isFromAIBox extra is true, otherwise the int "from" extra, default 0;
     * flurryPointAi sends events only when it is 4.
     */
    private int mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_activity_share);

        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }

        // A missing extra leaves shareUri null, and the activity finishes before any view is
        // wired.
        String uriString = intent.getStringExtra("uri");
        if (null != uriString) {
            shareUri = Uri.parse(uriString);
        }
        if (null == shareUri) {
            finish();
            return;
        }
        // initView runs after shareUri is set because it decodes the bitmap from it; initData then
        // reads the material and mFrom that every later analytics call uses.
        initView();

        initData();
        checkAndShowRate();
        FireBaseEventUtils.sendFirebasePoint(this, "ai_share_show");
        // Registered so that finishActivityExclude in onBackImpl and backToHome also closes this
        // screen.
        AppManager.getAppManager().addActivity(this);

    }

    private void checkAndShowRate() {
        // Skipped while finishing; the old-user flag is set right after the dialog request.
        if (!isFinishing()) {
            RateUtil rateUtil = new RateUtil(false);
            rateUtil.showRateDialog(this);
            RateUtil.setOldUserFlag(this);
        }
    }

    private AIEffectBean aiEffectBeanMaterial = null;

    private void initData() {
        Intent intent = getIntent();
        this.aiEffectBeanMaterial = (AIEffectBean) intent.getSerializableExtra("ai_material");
        // Example: ProcessActivityNew2 sends isFromAIBox true, so mFrom is 4 and ai_sharepage_show
        // is logged. It sends no ai_material, so the Flurry show event named ai_success_sharepage_
        // plus the group name is skipped on that route.
        this.mFrom = intent.getBooleanExtra("isFromAIBox", false) ? 4 : intent.getIntExtra("from", 0);
        if (this.mFrom == 4) {
            FirebaseAnalytics.getInstance(this).logEvent("ai_sharepage_show", null);
            if (this.aiEffectBeanMaterial != null) {
                FlurryEventUtils.sendFlurryEvent("ai_success_sharepage_" + this.aiEffectBeanMaterial.getGroup_name(), this.aiEffectBeanMaterial.getName(), "show");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to onBackImpl; any other key returns false without
        // reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackImpl();
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions from showing the ad are printed and dropped, so resuming continues.
        try {
            showShareNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 分享native 广告
     */
    protected void showShareNativeAd() {
            FrameLayout frameLayout = findViewById(R.id.ly_nativead_container);
            // Looked up by the share_native key on each resume and drawn into the
            // ly_nativead_container frame; every listener callback is empty.
            BoxNatvieAdManager boxNatvieAdManager = BoxNatvieAdManager.getInstance(getApplicationContext(), "share_native");
            boxNatvieAdManager.showAd(this, frameLayout, 18000, R.layout.native_ad_layout_admob2_ai, new BoxNatvieAdManager.NativeAdMangerShowAdListener() {
                @Override
                public void onAdColse() {

                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void showSucc() {

                }

                @Override
                public void showFail(int errorCode) {
                }

                @Override
                public void reloadAd() {
                }
            });

    }


    public void initView() {
        vTopBack_Share = findViewById(R.id.vTopBack_share);
        vTopBack_Share.setOnClickListener(new BtnBackOnClickListener());

        vHome = findViewById(R.id.ly_home);
        vHome.setOnClickListener(new BtnHomeOnClickListener());

        vTopBarOp = findViewById(R.id.share_op);
        vTopBarOp.setOnShareOpListener(this);

        iv_preview = findViewById(R.id.iv_preview);
        iv_picshow = findViewById(R.id.iv_picshow);
        // Decodes only when no usable bitmap is held. try-with-resources closes the stream. Any
        // Throwable, including an out-of-memory error, is swallowed and leaves shareBitmap null,
        // so both image views show nothing.
        if (shareBitmap == null || shareBitmap != null && shareBitmap.isRecycled()) {
            try (InputStream in = getContentResolver().openInputStream(shareUri)) {
                shareBitmap = BitmapFactory.decodeStream(in, null, null);
            } catch (Throwable e) {
            }
        }
        // Both views share one Bitmap instance, so onDestroy recycles it once.
        iv_preview.setImageBitmap(shareBitmap);
        iv_picshow.setImageBitmap(shareBitmap);

        // Taps on the thumbnail and on the full-screen frame both go to outPreview, which opens or
        // closes according to the frame's current visibility.
        iv_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outPreview(iv_picshow);

            }
        });

        fl_picshow = findViewById(R.id.fl_picshow);
        fl_picshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outPreview(iv_picshow);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The checks skip a failed decode and a bitmap that is already recycled.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    protected class BtnBackOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            onBackImpl();
        }
    }

    class BtnHomeOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            flurryPointAi("home");
            backToHome();
        }
    }

    private void onBackImpl() {
        // A visible full-screen frame is hidden at once without the closing animation.
        // outPreview's animated close leaves it INVISIBLE, which this check also treats as closed.
        if (fl_picshow.getVisibility() == View.VISIBLE) {
            flurryPointAi("zoom_in");
            fl_picshow.setVisibility(View.GONE);
        } else {
            flurryPointAi("back");
            AppManager.getAppManager().finishActivityExclude(NewMainActivity.class);
        }
    }


    @Override
    public void onShareOpItemClick(int index) {
        // type is set only for Instagram and More; every other index leaves it empty.
        String type = "";
        switch (index) {
            case ShareOp.TOP_INSTAGRAM:
                type = "Share_InstaGram";
                onShareInstagramClick();
                break;
            case ShareOp.TOP_FB:
                onShareFacebookClick();
                break;
            case ShareOp.TOP_TWITTER:
                onShareTwitterClick();
                break;
            // Email uses the same untagged share call as More and differs only in its analytics
            // label.
            case ShareOp.TOP_EMAIL:
                flurryPointAi("email");
                ShareToNoTagApp.shareImageFromUri(this, shareUri);
                break;
            // TOP_WHATSAPP has no action and falls through to default.
            case ShareOp.TOP_MORE:
                type = "Share_More";
                onShareMoreClick();
                break;
            default:
                break;
        }

        try {
            Map<String, String> map = new HashMap<>();
            map.put("ShareUse", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享到Twitter
     */
    private void onShareTwitterClick() {
        flurryPointAi("twitter");
        ShareToApp.shareImageFromUri(this, OtherAppPackages.twitterPackage,
                "shareTwitter", null, shareUri);
    }

    /**
     * 分享到Instagram
     */
    private void onShareInstagramClick() {
        flurryPointAi("instagram");
        ShareToInstagram.shareImageFromUri(this, "", shareUri, false);
    }

    /**
     * 分享到Facebook
     */
    private void onShareFacebookClick() {
        flurryPointAi("facebook");
        ShareToFacebook.shareImageFromUri(this, null, shareUri);
    }

    /**
     * 分享到更多
     */
    private void onShareMoreClick() {
        flurryPointAi("more");
        ShareToNoTagApp.shareImageFromUri(this, shareUri);
    }

    public void outPreview(final ImageView picture_show) {
        // Scale factor from the 80-unit thumbnail to screen width. Example: if screenWidth returns
        // 1080 and dip2px returns 240, widthrat is 4.5. Opening then scales the image from 1 to
        // 4.5 while moving it 500 px down, and closing runs the reverse.
        float widthrat = ScreenInfoUtil.screenWidth(this) * 1.0f / ScreenInfoUtil.dip2px(this, 80.f) * 1.0f;
        Animation scaleAnimation = null;
        Animation translateAnimation = null;
        if (fl_picshow.getVisibility() == View.VISIBLE) {
            flurryPointAi("zoom_in");
            scaleAnimation = new ScaleAnimation(widthrat, 1.f, widthrat, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            translateAnimation = new TranslateAnimation(0, 0, 500, 0);

            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The frame is hidden only when the closing translation ends, so the shrink
                    // stays on screen.
                    fl_picshow.setVisibility(View.INVISIBLE);
                }
            });

        } else {
            flurryPointAi("zoom_out");
            // Made visible before the animation starts, so the enlarging image can be seen.
            fl_picshow.setVisibility(View.VISIBLE);
            scaleAnimation = new ScaleAnimation(1.0f, widthrat, 1.0f, widthrat, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            translateAnimation = new TranslateAnimation(0, 0, 0, 500);
        }
        scaleAnimation.setDuration(500);
        translateAnimation.setDuration(500);
        // The shared interpolator keeps scale and movement in step over the 500 ms, and fillAfter
        // holds the final transform once the set ends.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        picture_show.startAnimation(animationSet);
    }


    private void flurryPointAi(String where) {
        // Sends only on the AI route with a material present; any exception is dropped, so a tap's
        // action still runs.
        try {
            if (mFrom == 4) {
                if (this.aiEffectBeanMaterial != null) {
                    FlurryEventUtils.sendFlurryEvent("ai_success_sharepage_" + this.aiEffectBeanMaterial.getGroup_name(), this.aiEffectBeanMaterial.getName(), where);
                }
            }
        } catch (Exception e) {

        }
    }

    private void backToHome() {
        // Same call as the back branch of onBackImpl, leaving NewMainActivity open.
        AppManager.getAppManager().finishActivityExclude(NewMainActivity.class);
    }

}
