/*
 * A home-screen network status panel that switches between a loading spinner and a "try again"
 * layout. The try-again button forwards taps to an optional OnTryAgainClickListener.
 */
package com.cydavan.cartoon.faceapp.anime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydavan.cartoon.faceapp.anime.R;

public class ViewHomeNetError extends ConstraintLayout {
    ProgressBar mNetProgressBar;
    View mLayoutTryAgain;
    Context mContext;

    /**
     * Replaces any earlier listener; passing null makes the button do nothing.
     */
    public void setTryAgainClickListener(OnTryAgainClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    OnTryAgainClickListener mClickListener;

    public ViewHomeNetError(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ViewHomeNetError(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ViewHomeNetError(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_home_net_error, this, true);

        mNetProgressBar = view.findViewById(R.id.progress_bar_home_net);
        mLayoutTryAgain = view.findViewById(R.id.ly_network_error);

        view.findViewById(R.id.btn_click_try_again).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onTryAgainClick();
                }
            }
        });
    }

    /**
     * showProgress and showTryAgain keep the spinner and the retry layout mutually exclusive.
     */
    public void showProgress() {
        mNetProgressBar.setVisibility(VISIBLE);
        mLayoutTryAgain.setVisibility(GONE);
    }

    public void showTryAgain() {
        mNetProgressBar.setVisibility(GONE);
        mLayoutTryAgain.setVisibility(VISIBLE);
    }

    /**
     * Hides both children but leaves this container's own visibility unchanged.
     */
    public void hideAll() {
        mNetProgressBar.setVisibility(GONE);
        mLayoutTryAgain.setVisibility(GONE);
    }

    /**
     * Callback fired when the try-again button is tapped.
     */
    public interface OnTryAgainClickListener {
        void onTryAgainClick();
    }
}
