/*
 * Full-size processing screen that plays a GIF loader, offers a container for a native ad, and
 * reports how long it stayed visible. show records the start time, and hide logs the elapsed whole
 * seconds before hiding.
 */
package com.cydavan.cartoon.faceapp.anime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;

/**
 * AI 原生 广告 展示页 底层容器加载
 */

public class ViewAINativeAdProcessing extends ConstraintLayout {

    private Context mContext;
    private long mStarShowTime;

    public ViewAINativeAdProcessing(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ViewAINativeAdProcessing(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ViewAINativeAdProcessing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    protected void initView() {
        View mView = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_task_ad_processing, this, true);
        ImageView imgLoading = mView.findViewById(R.id.task_processing_anim);
        // Glide loads the processing_loading resource as an animated GIF into the loading image.
        Glide.with(mContext).asGif().load(R.drawable.processing_loading).into(imgLoading);
    }

    public ViewGroup getNativeAdParent() {
        // The caller places its native ad view inside this container.
        return findViewById(R.id.fl_native);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        mStarShowTime = System.currentTimeMillis();
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Zero means show was never called, so nothing is logged. The start time is not cleared,
        // so a second hide logs again from the same show. Integer division drops the fraction, so
        // 7500 ms is sent as "7".
        if (mStarShowTime != 0) {
            FlurryEventUtils.sendFlurryEvent("AI_processing_time", "df",
                    ""+((System.currentTimeMillis() - mStarShowTime) / 1000));
        }
        setVisibility(View.GONE);
    }

}
