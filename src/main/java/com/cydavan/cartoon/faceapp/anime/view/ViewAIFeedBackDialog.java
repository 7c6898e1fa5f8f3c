/*
 * Full-screen rating panel that asks whether an AI effect result was liked and logs the answer as
 * an analytics event. initView inflates the layout, sizes it to the screen, caches the two answer
 * labels and their animated images, and wires the close, bad and amazing buttons. Choosing an
 * answer recolours its label, shows and starts its frame animation, and hides the panel 1000 ms
 * later. hide leaves that state in place, so reset has to run before the panel is shown again if
 * it should look untouched.
 */
package com.cydavan.cartoon.faceapp.anime.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.interfaces.NoDoubleClickListener;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;

import org.obvivex.sysutillib.sysutillib.ScreenInfoUtil;

/**
 * AI 反馈 弹窗
 */
public class ViewAIFeedBackDialog extends ConstraintLayout {

    TextView enhance_feedback_txt_amazing;
    TextView enhance_feedback_txt_bad;
    ImageView enhance_feedback_bad2;
    ImageView enhance_feedback_amazing2;
    AnimationDrawable enhanceFeedBackBadAnmi, enhanceFeedBackAmazingAnmi;

    private Context mContext;
    /**
     * Stays null in the AttributeSet constructors, and then point sends nothing.
     */
    private AIEffectBean proceedMaterial;

    public ViewAIFeedBackDialog(Context context, AIEffectBean aiMaterial) {
        super(context);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    public ViewAIFeedBackDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ViewAIFeedBackDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    protected void initView() {
        // Inflated without attaching, so that the root can be added below with screen-width and
        // screen-height layout params instead of the layout's own.
        View rootView = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_enhance_feedback, this, false);
        LayoutParams layoutParams = new LayoutParams(ScreenInfoUtil.screenWidth(mContext), ScreenInfoUtil.screenHeight(mContext));
        addView(rootView, layoutParams);

        enhance_feedback_txt_amazing = rootView.findViewById(R.id.enhance_feedback_txt_amazing);
        enhance_feedback_txt_bad = rootView.findViewById(R.id.enhance_feedback_txt_bad);
        enhance_feedback_txt_amazing.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));
        enhance_feedback_txt_bad.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));

        enhance_feedback_bad2 = rootView.findViewById(R.id.enhance_feedback_bad2);
        enhance_feedback_amazing2 = rootView.findViewById(R.id.enhance_feedback_amazing2);
        // The casts require both images' backgrounds in the layout to be AnimationDrawable frames;
        // any other drawable makes construction throw ClassCastException.
        enhanceFeedBackBadAnmi = (AnimationDrawable) enhance_feedback_bad2.getBackground();
        enhanceFeedBackAmazingAnmi = (AnimationDrawable) enhance_feedback_amazing2.getBackground();

        rootView.findViewById(R.id.enhance_feedback_btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                point("close_click");
                hide();
            }
        });

        rootView.findViewById(R.id.enhance_feedback_bad).setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View v) {
                point("bad_click");
                enhance_feedback_txt_bad.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_down));
                enhance_feedback_bad2.setVisibility(View.VISIBLE);
                enhanceFeedBackBadAnmi.start();

                // The hide waits 1000 ms so the started animation can be seen first. This runnable
                // is not cancelled if the panel is closed sooner; it then only sets GONE again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                }, 1000);
            }
        });
        rootView.findViewById(R.id.enhance_feedback_amazing).setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View v) {
                point("amazing_click");
                enhance_feedback_txt_amazing.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_down));
                enhance_feedback_amazing2.setVisibility(View.VISIBLE);
                enhanceFeedBackAmazingAnmi.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                }, 1000);
            }
        });
    }

    private void point(String eventKey) {
        // The event name joins the prefix with the group name, the parameter is the material name,
        // and the value is the action key, such as close_click.
        if (proceedMaterial != null) FlurryEventUtils.sendFlurryEvent("ai_effect_feedback_" + proceedMaterial.getGroup_name(),
                proceedMaterial.getName(), eventKey);
    }

    public void show() {
        // Logged on every call, before the panel becomes visible.
        point("doyoulike_click");
        setVisibility(View.VISIBLE);
    }

    /**
     * Reverses only what an answer click changes: it hides both animation images and restores the
     * unpressed label colour, but it does not stop the animations.
     */
    public void reset() {
        enhance_feedback_bad2.setVisibility(View.GONE);
        enhance_feedback_amazing2.setVisibility(View.GONE);
        enhance_feedback_txt_amazing.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));
        enhance_feedback_txt_bad.setTextColor(getContext().getResources().getColor(R.color.enhance_feedback_Amazing_up));
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

}
