/*
 * An overlay that previews a result bitmap and offers to watch a reward ad. Its two buttons report
 * to an optional OnWatchAdDialogClickListener and then hide the overlay themselves, so callers
 * only call show. The watch button also logs a Firebase point.
 */
package com.cydavan.cartoon.faceapp.anime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.firebase.FireBaseEventUtils;

public class ViewWatchRewardAd extends ConstraintLayout {
    OnWatchAdDialogClickListener mClickListener;

    /**
     * Replaces any earlier listener; with null, both buttons still hide the overlay.
     */
    public void setOnWatchAdDialogClickListener(OnWatchAdDialogClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    ImageView mResultView;
    private Context mContext;

    AIEffectBean proceedMaterial;

    public ViewWatchRewardAd(Context context, AIEffectBean aiMaterial) {
        super(context);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    public ViewWatchRewardAd(Context context, @Nullable AttributeSet attrs, AIEffectBean aiMaterial) {
        super(context, attrs);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    public ViewWatchRewardAd(Context context, @Nullable AttributeSet attrs, int defStyleAttr, AIEffectBean aiMaterial) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_watch_reward_ad_tips, this, true);

        mResultView = findViewById(R.id.iv_result_bmp_preview);

        findViewById(R.id.watch_ad_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Firebase point is logged before the listener runs and before hide, whether
                // or not a listener is set.
                FireBaseEventUtils.sendFirebasePoint(mContext, "ai_watchad_dialog_watch_click");
                if (mClickListener != null) {
                    mClickListener.OnWatchAdClick();
                }
                hide();
            }
        });

        // Closing reports OnCloseClick and then hides the overlay, the same order as the watch
        // button.
        findViewById(R.id.iv_watch_ad_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.OnCloseClick();
                }
                hide();
            }
        });
    }


    /**
     * show and hide only toggle this view's visibility; the preview image and the listener are
     * kept between showings.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * The null check only guards the field, which initView assigns from the layout; the bitmap is
     * passed straight to the ImageView.
     */
    public void setPreviewResultBitmap(Bitmap bitmap) {
        if (mResultView != null) {
            mResultView.setImageBitmap(bitmap);
        }
    }

    /**
     * Callbacks for the two buttons; each fires before the overlay hides itself.
     */
    public interface OnWatchAdDialogClickListener {
        void OnWatchAdClick();

        void OnCloseClick();
    }
}
