/*
 * A result screen for an applied AI effect: it shows a result bitmap, offers a press-and-hold
 * compare button and a save button, and layers two overlays on top, a back-confirmation dialog and
 * a "do you like" feedback panel. Every button handler passes its action to an
 * AIResultClickListener set through setViewClickCallBack, and each call checks that listener for
 * null first. Analytics events are tagged with the group name and name of proceedMaterial. The
 * overlays' visibility is the shared state that the click handlers change and that backStep reads
 * to decide which layer the back key closes.
 */
package com.cydavan.cartoon.faceapp.anime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.interfaces.AIResultClickListener;
import com.cydavan.cartoon.faceapp.anime.interfaces.NoDoubleClickListener;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;

public class ViewAIResultNew2 extends ConstraintLayout {
    ImageView enhanceSrcOrResultImage;
    ImageView btnCompare;
    View resultBackDialog;
    TextView pageTitle;

    private Context mContext;
    private AIResultClickListener aiViewClickListener;
    /**
     * Material whose group name and name tag the analytics events here; set by every constructor
     * and reassigned nowhere in this class.
     */
    AIEffectBean proceedMaterial;

    TextView watchAdTip;

    TextView enhance_feedback_txt_amazing;
    TextView enhance_feedback_txt_bad;
    ImageView enhance_feedback_amazing2;
    ImageView enhance_feedback_bad2;
    /**
     * Frame animations taken from the two overlay images' backgrounds in initView; a feedback tap
     * starts the matching one.
     */
    AnimationDrawable enhanceFeedBackBadAnmi;
    AnimationDrawable enhanceFeedBackAmazingAnmi;


    /**
     * Each constructor stores the context and material before initView, because handlers and
     * showWatchAdTip read proceedMaterial and mContext.
     */
    public ViewAIResultNew2(Context context, AIEffectBean aiMaterial) {
        super(context);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    public ViewAIResultNew2(Context context, @Nullable AttributeSet attrs, AIEffectBean aiMaterial) {
        super(context, attrs);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    public ViewAIResultNew2(Context context, @Nullable AttributeSet attrs, int defStyleAttr, AIEffectBean aiMaterial) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    /**
     * The layout is inflated with attachToRoot true, so the returned view is this layout itself,
     * and view.findViewById and findViewById search the same tree.
     */
    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_enhance_successful, this, true);
        view.findViewById(R.id.btn_enhance_abandon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This matches the final branch of backStep: the same "ai_success_back" event is
                // sent and the confirmation dialog opens instead of leaving at once.
                FlurryEventUtils.sendFlurryEvent("ai_effect_use_"+proceedMaterial.getGroup_name(),proceedMaterial.getName(),"ai_success_back");
                resultBackDialog.setVisibility(VISIBLE);
            }
        });
        pageTitle = findViewById(R.id.title_enhance_abandon);

        enhanceSrcOrResultImage = findViewById(R.id.enhance_src_or_result_bitmap);
        btnCompare = findViewById(R.id.btn_compare);
        btnCompare.setSelected(false);
        // Compare is a press-and-hold gesture. DOWN shows one state and UP shows the other, with
        // the selected flag mirroring the finger. Returning true claims the whole gesture so that
        // UP is delivered. ACTION_CANCEL ends it as UP does, so a cancelled touch sends the touch-up
        // callback too.
        btnCompare.setOnTouchListener(new View.OnTouchListener() {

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
                }
                return true;
            }
        });

        view.findViewById(R.id.btn_enhance_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aiViewClickListener != null) {
                    aiViewClickListener.onAIResultSaveClick();
                }
            }
        });

        // Reset runs before show so that reopening the panel does not keep the darkened label and
        // overlay from an earlier choice.
        view.findViewById(R.id.txt_doyoulike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFeedBack();
                showFeedBack();
            }
        });

        //确认退出页面
        resultBackDialog = view.findViewById(R.id.dialog_enhance_cancel);
        // The dialog starts hidden; isBackDialogShow and backStep depend on this visibility.
        resultBackDialog.setVisibility(GONE);
        view.findViewById(R.id.btn_enhance_dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryEventUtils.sendFlurryEvent("ai_effect_use_"+proceedMaterial.getGroup_name(),proceedMaterial.getName(),"ai_success_back_popup_cancel");
                resultBackDialog.setVisibility(GONE);
            }
        });
        view.findViewById(R.id.btn_enhance_dialog_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener hears the confirmation, so it is not left
                // open whatever the listener does with this view.
                resultBackDialog.setVisibility(GONE);
                if (aiViewClickListener != null) {
                    aiViewClickListener.onAIResultBackConfirm();
                }
            }
        });

        //记录反馈界面
        hideFeedBack();
        enhance_feedback_txt_amazing = view.findViewById(R.id.enhance_feedback_txt_amazing);
        enhance_feedback_txt_bad = view.findViewById(R.id.enhance_feedback_txt_bad);
        enhance_feedback_txt_amazing.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));
        enhance_feedback_txt_bad.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));

        enhance_feedback_bad2 = view.findViewById(R.id.enhance_feedback_bad2);
        enhance_feedback_amazing2 = view.findViewById(R.id.enhance_feedback_amazing2);
        // These casts need each image's background to be an AnimationDrawable; any other drawable
        // throws ClassCastException during construction.
        enhanceFeedBackBadAnmi = (AnimationDrawable) enhance_feedback_bad2.getBackground();
        enhanceFeedBackAmazingAnmi = (AnimationDrawable) enhance_feedback_amazing2.getBackground();

        view.findViewById(R.id.enhance_feedback_btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pointFeedBack("close_click");

                hideFeedBack();
            }
        });
        // A tap records the choice, darkens this label, shows and starts the overlay animation,
        // then closes the panel 1000 ms later; colours are only restored by resetFeedBack on the
        // next "do you like" tap.
        view.findViewById(R.id.enhance_feedback_bad).setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View v) {
                pointFeedBack("bad_click");

                enhance_feedback_txt_bad.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_down));
                enhance_feedback_bad2.setVisibility(VISIBLE);
                enhanceFeedBackBadAnmi.start();
                // The Handler binds to the looper of the thread running the click, the UI thread,
                // so the delayed hide runs there; if the panel was already closed, setting GONE
                // again changes nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideFeedBack();
                    }
                }, 1000);
            }
        });

        view.findViewById(R.id.enhance_feedback_amazing).setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View v) {
                pointFeedBack("amazing_click");

                enhance_feedback_txt_amazing.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_down));
                enhance_feedback_amazing2.setVisibility(VISIBLE);
                enhanceFeedBackAmazingAnmi.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideFeedBack();
                    }
                }, 1000);
            }
        });
        // Same id that hideWatchAdTip looks up again.
        watchAdTip = findViewById(R.id.zhanwei);
    }

    public void setPageTitle(String s) {
        if (pageTitle != null) {
            pageTitle.setText(s);
        }
    }

    public void setResultBitmap(Bitmap bitmap) {
        if (enhanceSrcOrResultImage != null) {
            enhanceSrcOrResultImage.setImageBitmap(bitmap);
        }
    }

    /**
     * The events are tagged from the material passed in, not from proceedMaterial; the Firebase
     * event is skipped when mContext is null.
     */
    public void show(AIEffectBean materialBean) {
        setVisibility(VISIBLE);
        FlurryEventUtils.sendFlurryEvent("ai_effect_use_"+materialBean.getGroup_name(),materialBean.getName(),"ai_success_show");
        if (mContext != null) {
            FirebaseAnalytics.getInstance(mContext).logEvent("ai_effectsave_show", null);
        }
    }

    /**
     * INVISIBLE keeps the tip's layout space, unlike GONE.
     */
    public void hideWatchAdTip() {
        findViewById(R.id.zhanwei).setVisibility(INVISIBLE);
    }

    /**
     * The material name fills the format argument of save_watch_ad_tip; any exception on the way,
     * such as a null material or a format mismatch, is printed and leaves the tip as it was.
     */
    public void showWatchAdTip() {
        try {
            String tip = mContext.getResources().getString(R.string.save_watch_ad_tip);
            watchAdTip.setText(String.format(tip, proceedMaterial.getName()));
            watchAdTip.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShow() {
        return getVisibility() == View.VISIBLE;
    }

    public boolean isBackDialogShow() {
        return resultBackDialog.getVisibility() == VISIBLE;
    }

    public void setViewClickCallBack(AIResultClickListener listener) {
        aiViewClickListener = listener;
    }

    /**
     * Restores the panel's initial look: both overlay images hidden and both labels back to the
     * "up" colour set in initView.
     */
    public void resetFeedBack() {
        enhance_feedback_bad2.setVisibility(GONE);
        enhance_feedback_amazing2.setVisibility(GONE);
        enhance_feedback_txt_amazing.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));
        enhance_feedback_txt_bad.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));
    }

    /**
     * Feedback events use the "ai_effect_feedback_" prefix and are dropped when no material is
     * set.
     */
    private void pointFeedBack(String event) {
        if (proceedMaterial != null) {
            FlurryEventUtils.sendFlurryEvent("ai_effect_feedback_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), event);
        }
    }

    private void hideFeedBack() {
        findViewById(R.id.dialog_enhance_feedback1).setVisibility(GONE);
    }


    private void showFeedBack() {
        pointFeedBack("doyoulike_click");
        findViewById(R.id.dialog_enhance_feedback1).setVisibility(VISIBLE);
    }

    /**
     * Any exception during the lookup is reported as "not shown", so backStep falls through to its
     * next check.
     */
    private boolean isFeedBackShow() {
        try {
            return findViewById(R.id.dialog_enhance_feedback1).getVisibility() == VISIBLE;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles the back key one layer at a time and returns false only when this view is not
     * visible, leaving the caller to handle back. Example: with the feedback panel open, the first
     * call hides it, the second opens the confirmation dialog and the third closes that dialog,
     * each returning true. If the dialog and the panel are both shown, the dialog closes first.
     */
    public boolean backStep() {
        if (isBackDialogShow()) {
            resultBackDialog.setVisibility(GONE);
            return true;
        } else if (isFeedBackShow()) {
            hideFeedBack();
            return true;
        } else if (isShow()) {
            FlurryEventUtils.sendFlurryEvent("ai_effect_use_"+proceedMaterial.getGroup_name(),proceedMaterial.getName(),"ai_success_back");
            resultBackDialog.setVisibility(VISIBLE);
            return true;
        } else {
            return false;
        }
    }
}
