/*
 * Cycles three fixed waiting messages through a TextSwitcher, sliding each new line in from the
 * left and the old one out to the right. The constructor first installs the animations and the
 * TextView factory, then fills the list and schedules the cycle: the first message appears after
 * 1300 ms, and a handler runnable moves to the next message every 1800 ms. startFlipping,
 * stopFlipping and that runnable share the handler and the isFlipping flag, and the two public
 * methods do nothing unless the list holds more than one message.
 */
package com.cydavan.cartoon.faceapp.anime.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cydavan.cartoon.faceapp.anime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画loading 文本
 */
public class TextSwitcherAnim {
    /**
     * Counts flips since the last wrap; the message shown is index modulo the list size.
     */
    private int index = 0;
    private Handler handler = new Handler();
    private boolean isFlipping = false;
    private List<String> mWarningTextList = new ArrayList<String>();
    private TextSwitcher mTextSwitcher;
    private Context mActivity;

    public TextSwitcherAnim(Context mActivity, TextSwitcher mTextSwitcher) {
        this.mActivity = mActivity;
        this.mTextSwitcher = mTextSwitcher;
        // initView must run before initData, because setText in setData needs the two child views
        // that the factory supplies.
        initView();
        initData();
    }

    private void initView() {
        setTextSwitcher();
    }

    private void initData() {
        mWarningTextList.add("     Processing..     ");
        mWarningTextList.add("Just a moment, please..");
        mWarningTextList.add("   Hold on, making..   ");
        setData();
    }

    private void setTextSwitcher() {
        mTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left));
        mTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_right));
        mTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv_ad = new TextView(mActivity);
                tv_ad.setSingleLine();
                tv_ad.setTextSize(17);
                tv_ad.setTextColor(Color.parseColor("#FFFFFF"));
                tv_ad.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tv_ad.setSingleLine();
                tv_ad.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                tv_ad.setLayoutParams(layoutParams);
                tv_ad.setPadding(25, 0, 25, 0);
                return tv_ad;
            }
        });
    }

    public void startFlipping() {
        if (mWarningTextList.size() > 1) {
            // Removing any queued flip first keeps a single runnable pending, so repeated calls do
            // not speed up the cycle.
            handler.removeCallbacks(runnable);
            isFlipping = true;
            handler.postDelayed(runnable, 1800);
        }
    }

    public void stopFlipping() {
        if (mWarningTextList.size() > 1) {
            isFlipping = false;
            handler.removeCallbacks(runnable);
        }
    }

    private void setData() {
        if (mWarningTextList.size() == 1) {
            mTextSwitcher.setText(mWarningTextList.get(0));
            index = 0;
        }
        if (mWarningTextList.size() > 1) {
            // With three messages, this sets the first text at 1300 ms, before the first flip at
            // 1800 ms moves on to the second.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTextSwitcher.setText(mWarningTextList.get(0));
                    index = 0;
                }
            }, 1300);
            mTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left));
            mTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_right));
            startFlipping();
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isFlipping) {
                return;
            }
            index++;
            mTextSwitcher.setText(mWarningTextList.get(index % mWarningTextList.size()));
            // Trace with three messages: index goes 1, 2, 3 and shows items 1, 2 and 0; at 3 it
            // resets to 0, so the next flip shows item 1 again and index stays small.
            if (index == mWarningTextList.size()) index = 0;
            // Each flip schedules the next one 1800 ms later through startFlipping.
            startFlipping();
        }
    };
}
