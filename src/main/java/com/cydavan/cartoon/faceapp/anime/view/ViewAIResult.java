/*
 * Builds the page shown after an AI effect has been applied: it inflates view_enhance_successful
 * into itself, lays a ViewWatchRewardAd over the whole page, and wires buttons for comparing,
 * applying, leaving and rating the result. The host creates it with the effect bean, registers an
 * AIViewClickListener through setViewClickCallBack, passes the result in through setResultBitmap
 * and calls show, which also requests a bottom banner ad. The leave dialog, the feedback dialog
 * and the watch-ad overlay are opened and closed by visibility alone. Outcomes reach the host only
 * through listener callbacks, and each callback is skipped while no listener is set.
 */
package com.cydavan.cartoon.faceapp.anime.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miribex.levelad.bannerad.PicsJoinBannerAd;
import com.miribex.levelad.bannerad.PicsJoinBannerAdManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.firebase.FireBaseEventUtils;
import com.cydavan.cartoon.faceapp.anime.interfaces.AIViewClickListener;
import com.cydavan.cartoon.faceapp.anime.interfaces.NoDoubleClickListener;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;

public class ViewAIResult extends ConstraintLayout {

    /**
     * Used for analytics and resources, and cast to Activity in showBannerAd, so it must be an
     * Activity context.
     */
    private Context mContext;
    private AIViewClickListener aiViewClickListener;
    TextView pageTitle;
    /**
     * Effect bean given at construction; its group and name label the analytics events here.
     * initView reads its name without a null check, so it must not be null.
     */
    AIEffectBean proceedMaterial;
    ImageView enhanceSrcOrResultImage;
    ImageView btnCompare;
    TextView watchAdTip;
    /**
     * Last bitmap passed to setResultBitmap, or null until then; it is handed to the watch-ad
     * overlay as its preview when apply is tapped.
     */
    Bitmap mCurrentBmp;
    /**
     * Leave dialog; the abandon button and backStep open it, and its cancel and confirm buttons
     * close it.
     */
    View resultBackDialog;


    ImageView enhance_feedback_bad2, enhance_feedback_amazing2;
    TextView enhance_feedback_txt_amazing, enhance_feedback_txt_bad;

    /**
     * Frame animations taken from the backgrounds of the two feedback icons in initView; the casts
     * there need those backgrounds to be AnimationDrawable.
     */
    AnimationDrawable enhanceFeedBackBadAnmi, enhanceFeedBackAmazingAnmi;
    /**
     * Stored when the banner manager reports a successful show.
     */
    PicsJoinBannerAd mBannerAd;

    /**
     * Each constructor stores the context and bean before calling initView, because initView reads
     * both.
     */
    public ViewAIResult(Context context, AIEffectBean proceedMaterial) {
        super(context);
        mContext = context;
        this.proceedMaterial = proceedMaterial;
        initView();
    }

    public ViewAIResult(Context context, AttributeSet attrs, AIEffectBean proceedMaterial) {
        super(context, attrs);
        mContext = context;
        this.proceedMaterial = proceedMaterial;
        initView();
    }

    public ViewAIResult(Context context, AttributeSet attrs, int defStyleAttr, AIEffectBean proceedMaterial) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        this.proceedMaterial = proceedMaterial;
        initView();
    }

    /**
     * Created in initView and kept hidden until apply is tapped.
     */
    ViewWatchRewardAd mWatchRewardAdDialog;

    protected void initView() {
        LayoutInflater flater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById can reach them.
        flater.inflate(R.layout.view_enhance_successful, this, true);
        FrameLayout rootView = findViewById(R.id.success_page_root);
        // The overlay is added after the inflated children and fills the FrameLayout, so it is
        // drawn above them.
        rootView.addView(mWatchRewardAdDialog = new ViewWatchRewardAd(mContext, proceedMaterial), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWatchRewardAdDialog.hide();
        findViewById(R.id.btn_enhance_abandon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryEventUtils.sendFlurryEvent("ai_effect_use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "ai_success_back");
                resultBackDialog.setVisibility(VISIBLE);
            }
        });

        TextView tvDesc = findViewById(R.id.tv_desc);
        // Appends the effect name in quotes to the layout's text; for example, "Style" and the
        // name "Anime" give "Style ' Anime '". The label is then hidden.
        tvDesc.setText(tvDesc.getText() + " ' " + proceedMaterial.getName() + " '");
        tvDesc.setVisibility(INVISIBLE);

        pageTitle = findViewById(R.id.title_enhance_abandon);
        enhanceSrcOrResultImage = findViewById(R.id.enhance_src_or_result_bitmap);
        btnCompare = findViewById(R.id.btn_compare);
        btnCompare.setSelected(false);
        // This listener returns true for every event, so it receives the whole gesture, including
        // ACTION_UP. The button is selected and the listener is told only while a finger is down;
        // a cancelled gesture ends it as a lift does, and other actions change nothing.
        btnCompare.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnCompare.setSelected(true);
                        if (aiViewClickListener != null) {
                            aiViewClickListener.onAIResultContactTouchDown();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        btnCompare.setSelected(false);
                        if (aiViewClickListener != null) {
                            aiViewClickListener.onAIResultContactTouchUp();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Each tap sends the current bitmap again and replaces the overlay's listener before
        // showing it, so the preview matches the latest setResultBitmap. Closing the overlay does
        // nothing here, while choosing to watch the ad forwards to onAIResultSaveClick.
        findViewById(R.id.btn_enhance_apply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FireBaseEventUtils.sendFirebasePoint(mContext, "ai_apply_click");
                mWatchRewardAdDialog.setPreviewResultBitmap(mCurrentBmp);
                mWatchRewardAdDialog.setOnWatchAdDialogClickListener(new ViewWatchRewardAd.OnWatchAdDialogClickListener() {
                    @Override
                    public void OnCloseClick() {
                    }

                    @Override
                    public void OnWatchAdClick() {
                        if (aiViewClickListener != null) {
                            aiViewClickListener.onAIResultSaveClick();
                        }
                    }
                });
                mWatchRewardAdDialog.show();
            }
        });

        // Resets the rating state before opening, so a reopened dialog starts with both animated
        // icons hidden and both labels in the up colour.
        findViewById(R.id.txt_doyoulike).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFeedBack();
                showFeedBack();
            }
        });
        // Hidden at start; only the abandon button and backStep show it.
        resultBackDialog = findViewById(R.id.dialog_enhance_cancel);
        resultBackDialog.setVisibility(View.GONE);
        findViewById(R.id.btn_enhance_dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryEventUtils.sendFlurryEvent("ai_effect_use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "ai_success_back_popup_cancel");
                resultBackDialog.setVisibility(View.GONE);
            }
        });
        // Closes the dialog first, then asks the host to leave through onAIResultBackConfirm.
        findViewById(R.id.btn_enhance_dialog_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resultBackDialog.setVisibility(View.GONE);
                if (aiViewClickListener != null) {
                    aiViewClickListener.onAIResultBackConfirm();
                }
            }
        });

        // hideFeedBack looks up its dialog by id itself, so it can run before the feedback fields
        // below are assigned.
        hideFeedBack();
        enhance_feedback_txt_amazing = findViewById(R.id.enhance_feedback_txt_amazing);
        enhance_feedback_txt_bad = findViewById(R.id.enhance_feedback_txt_bad);
        enhance_feedback_txt_amazing.setTextColor(this.getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));
        enhance_feedback_txt_bad.setTextColor(this.getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));
        enhance_feedback_bad2 = findViewById(R.id.enhance_feedback_bad2);
        enhance_feedback_amazing2 = findViewById(R.id.enhance_feedback_amazing2);
        enhanceFeedBackBadAnmi = (AnimationDrawable) enhance_feedback_bad2.getBackground();
        enhanceFeedBackAmazingAnmi = (AnimationDrawable) enhance_feedback_amazing2.getBackground();

        findViewById(R.id.enhance_feedback_btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pointFeedBack("close_click");
                hideFeedBack();
            }
        });
        // Both rating buttons pass 1500 to NoDoubleClickListener. A choice logs the event, colours
        // its label in the down colour, shows and starts its icon animation, and closes the dialog
        // 1000 ms later through a Handler. The colour and icon stay changed until resetFeedBack
        // runs on the next open.
        findViewById(R.id.enhance_feedback_bad).setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View view) {
                pointFeedBack("bad_click");
                enhance_feedback_txt_bad.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_down));
                enhance_feedback_bad2.setVisibility(View.VISIBLE);
                enhanceFeedBackBadAnmi.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideFeedBack();
                    }
                }, 1000);
            }
        });
        findViewById(R.id.enhance_feedback_amazing).setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View view) {
                pointFeedBack("amazing_click");
                enhance_feedback_txt_amazing.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_down));
                enhance_feedback_amazing2.setVisibility(View.VISIBLE);
                enhanceFeedBackAmazingAnmi.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideFeedBack();
                    }
                }, 1000);
            }
        });
        watchAdTip = findViewById(R.id.zhanwei);
    }

    /**
     * Skips the update if the layout has no title view.
     */
    public void setPageTitle(String title) {
        if (pageTitle != null) {
            pageTitle.setText(title);
        }
    }


    /**
     * Stores the bitmap even when no image view was found, so apply can still pass it to the
     * overlay.
     */
    public void setResultBitmap(Bitmap bitmap) {
        mCurrentBmp = bitmap;
        if (enhanceSrcOrResultImage != null) {
            enhanceSrcOrResultImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Takes its own bean for the event labels, which can differ from the one given at
     * construction. The Firebase event is skipped when mContext is null, and each call requests a
     * banner again.
     */
    public void show(AIEffectBean effectBean) {
        setVisibility(VISIBLE);
        FlurryEventUtils.sendFlurryEvent("ai_effect_use_" + effectBean.getGroup_name(), effectBean.getName(), "ai_success_show");
        if (mContext != null) {
            FirebaseAnalytics.getInstance(mContext).logEvent("ai_effectsave_show", null);
        }
        showBannerAd();
    }

    /**
     * Subclasses can override this to use another placement; returning null skips the banner.
     */
    protected PicsJoinBannerAdManager getBannerAdManager() {
        return PicsJoinBannerAdManager.getInstance("editor_banner");
    }

    /**
     * Passes 4000 to showAd together with the bottom frame as the container. Of the callbacks,
     * only showSucc acts, storing the shown banner.
     */
    protected void showBannerAd() {
        FrameLayout frameLayout = findViewById(R.id.ad_banner_bottom);
        if (getBannerAdManager() != null) {
            getBannerAdManager().showAd((Activity) mContext, 4000, frameLayout, new PicsJoinBannerAdManager.OnBannerAdManagerShowAdListener() {
                @Override
                public void showSucc(PicsJoinBannerAd banner) {
                    mBannerAd = banner;
                }

                @Override
                public void showFail(int ex) {

                }

                @Override
                public void onAdTimeOut() {

                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onAdColse() {

                }

                @Override
                public void reloadAd() {

                }
            });
        }
    }

    /**
     * INVISIBLE rather than GONE, so the tip keeps its space in the layout.
     */
    public void hideWatchAdTip() {
        watchAdTip.setVisibility(INVISIBLE);
    }

    /**
     * Fills the string resource's format specifier with the effect name; for example, "Watch to
     * save %s" and "Anime" give "Watch to save Anime". If fetching or formatting throws, the trace
     * is printed and the tip is not made visible.
     */
    public void showWatchAdTip() {
        try {
            String str = mContext.getResources().getString(R.string.save_watch_ad_tip);
            str = String.format(str, proceedMaterial.getName());
            watchAdTip.setText(str);
            watchAdTip.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not shown.
     */
    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Reports the overlay's own visibility, whatever the visibility of this page.
     */
    public boolean isWatchAdDialogShow() {
        return mWatchRewardAdDialog.getVisibility() == VISIBLE;
    }

    public void hideWatchAdDialog() {
        mWatchRewardAdDialog.hide();
    }

    public boolean isBackDialogShow() {
        return resultBackDialog.getVisibility() == VISIBLE;
    }

    /**
     * Replaces any earlier listener; passing null silences every callback, since each one is
     * null-checked.
     */
    public void setViewClickCallBack(AIViewClickListener listener) {
        this.aiViewClickListener = listener;
    }

    /**
     * Restores the state initView sets up: both animated icons gone and both labels in the up
     * colour.
     */
    public void resetFeedBack() {
        enhance_feedback_bad2.setVisibility(GONE);
        enhance_feedback_amazing2.setVisibility(GONE);
        enhance_feedback_txt_amazing.setTextColor(this.getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));
        enhance_feedback_txt_bad.setTextColor(this.getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));
    }

    /**
     * Skips logging when the bean is null; otherwise the event group is "ai_effect_feedback_"
     * followed by the bean's group name.
     */
    private void pointFeedBack(String name) {
        if (proceedMaterial != null) {
            FlurryEventUtils.sendFlurryEvent("ai_effect_feedback_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), name);
        }
    }

    private void hideFeedBack() {
        findViewById(R.id.dialog_enhance_feedback1).setVisibility(GONE);
    }

    /**
     * Logs doyoulike_click before showing, so every open from the prompt is counted.
     */
    private void showFeedBack() {
        pointFeedBack("doyoulike_click");
        findViewById(R.id.dialog_enhance_feedback1).setVisibility(VISIBLE);
    }

    /**
     * Any exception, such as a missing dialog view, is swallowed and reported as not showing.
     */
    private boolean isFeedBackShow() {
        boolean showing = false;
        try {
            showing = (findViewById(R.id.dialog_enhance_feedback1).getVisibility() == VISIBLE);
        } catch (Exception e) {

        }
        return showing;
    }

    /**
     * 作用于Android 手机后退按钮
     *
     * @return true if the back press was consumed
     */
    public boolean backStep() {
        // The order matters: an open leave dialog is closed first, then an open feedback dialog,
        // and only a visible page with neither open asks to leave. The watch-ad overlay is not
        // checked here.
        if (isBackDialogShow()) {
            resultBackDialog.setVisibility(GONE);
            return true;
        }
        if (isFeedBackShow()) {
            hideFeedBack();
            return true;
        }
        // Sends the same event and opens the same dialog as the abandon button, so the back press
        // and that button behave alike.
        if (isShow()) {
            FlurryEventUtils.sendFlurryEvent("ai_effect_use_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "ai_success_back");
            resultBackDialog.setVisibility(VISIBLE);
            return true;
        }
        // Returning false lets the caller handle the press itself while this page is not visible.
        return false;
    }

}
