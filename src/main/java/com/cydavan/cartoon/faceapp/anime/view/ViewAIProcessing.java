/*
 * Inflates dialog_tsak_processing and drives a TextSwitcherAnim over its text_switcher, so the
 * text keeps flipping only between show and hide.
 */
package com.cydavan.cartoon.faceapp.anime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydavan.cartoon.faceapp.anime.R;

/**
 * 文字循环显示动画
 * 显示Ai处理
 */
public class ViewAIProcessing extends ConstraintLayout {

    private Context mContext;

    TextSwitcher mTextSwitcher;
    TextSwitcherAnim mTextSwitcherAnim;

    public ViewAIProcessing(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ViewAIProcessing(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ViewAIProcessing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_tsak_processing, this, true);

        mTextSwitcher = findViewById(R.id.text_switcher);
        // The animator is built once here around the switcher found in the inflated layout; show
        // and hide only start and stop it.
        mTextSwitcherAnim = new TextSwitcherAnim(mContext, mTextSwitcher);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (mTextSwitcherAnim != null)
            mTextSwitcherAnim.startFlipping();
    }

    /**
     * Uses GONE, so the hidden view takes no layout space, and stops the flipping so it does not
     * keep running while hidden.
     */
    public void hide() {
        setVisibility(GONE);
        if (mTextSwitcherAnim != null)
            mTextSwitcherAnim.stopFlipping();
    }

}
