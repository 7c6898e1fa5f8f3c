/*
 * Shows five tappable stars after a Lottie intro and turns touches into a rating from 0 to 5.
 * After a fixed delay, init hides the animation, shows the static star row and wobbles the fifth
 * star. Touch listeners are installed only when that wobble ends. Releasing star k fills the stars
 * before it, clears those after it and toggles star k, keeping mColorList in step with the images
 * and reporting the count through OnStarSelectedListener. startStarAnim runs a chain of scale
 * pulses from star 1 to star 5 that ends in the same wobble.
 */
package com.miribex.face.rate.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.miribex.face.rate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StarAnimView extends LinearLayout {
    private Context mContext;
    /**
     * The five star ImageViews, from left to right. Each switches between grey, light and yellow
     * images.
     */
    private ImageView mStar1Gray, mStar2Gray, mStar3Gray, mStar4Gray, mStar5Gray;
    /**
     * The length in milliseconds of each star's scale pulse in the startStarAnim chain.
     */
    private long duration = 300;

    /**
     * The fill state of each star: 1 for yellow and 0 otherwise, with indices 0 to 4 for stars 1
     * to 5. The sixth entry stays 0, so fillStarWithColorState can read index + 1 for the fifth
     * star without going out of bounds.
     */
    private ArrayList<Integer> mColorList = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0, 0));

    private OnStarSelectedListener mOnStarSelectedListener;

    public StarAnimView(Context context) {
        super(context);
        init(context);
    }

    public StarAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnStarSelectedListener(OnStarSelectedListener onStarSelectedListener) {
        mOnStarSelectedListener = onStarSelectedListener;
    }

    private LottieAnimationView mStarAnim;

    private View mStarList;

    private void init(Context context) {
        mContext = context;
        // attachToRoot is true, so the layout's views become children of this LinearLayout, and
        // the findViewById calls below find them on this view.
        View mView = LayoutInflater.from(context).inflate(R.layout.lib2_face_rate_view_star_anim_lottie, this, true);
        mStar1Gray = findViewById(R.id.start1_gray);
        mStar2Gray = findViewById(R.id.start2_gray);
        mStar3Gray = findViewById(R.id.start3_gray);
        mStar4Gray = findViewById(R.id.start4_gray);
        mStar5Gray = findViewById(R.id.start5_gray);

        mStarAnim = findViewById(R.id.lottie_view);
        mStarAnim.setSpeed(1.5f);

        mStarList = findViewById(R.id.gray_star_list);

        // After 1800ms the Lottie view is hidden and the static stars are shown. The stars accept
        // no touches until the rotateAnimator started here has finished.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {

                mStarAnim.setVisibility(View.INVISIBLE);

                mStarList.setVisibility(View.VISIBLE);

                rotateAnimator();

            }
        }, 1800);

    }


    public void startStarAnim() {

        mStar1Gray.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
        // Each pulse scales the star from 1 down to the middle value and back to 1. When it ends,
        // startNext starts the next star's pulse, so the stars pulse one after another at 300ms
        // each.
        scaleAnimator(mStar1Gray, 1f, 0.3f, 1f, duration);


    }

    private void scaleAnimator(final ImageView mStarImage, final float startValue, final float value, final float endValue, long duration) {

        ValueAnimator animator = ValueAnimator.ofFloat(startValue, value, endValue);
        animator.addUpdateListener(animation -> {
                    float _value = (Float) animation.getAnimatedValue();
                    mStarImage.setScaleX(_value);
                    mStarImage.setScaleY(_value);

                    // Truncating to tenths makes this match over a band of values near the
                    // midpoint rather than needing an exact float. With a middle value of 0.4, an
                    // animated 0.45 gives 4 == 4, and the star turns light.
                    if ((int) (_value * 10) == (int) (value * 10))//缩放到中间值时点亮
                        mStarImage.setImageResource(R.drawable.lib2_face_rate_rate_star_light);
                }
        );

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Continues the chain: startNext picks the next star from the star that has just
                // finished.
                startNext(mStarImage);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void startNext(ImageView mStarImage) {
        if (mStar1Gray.equals(mStarImage)) {
            mStar2Gray.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
            scaleAnimator(mStar2Gray, 1f, 0.4f, 1f, duration);

        } else if (mStar2Gray.equals(mStarImage)) {
            mStar3Gray.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
            scaleAnimator(mStar3Gray, 1f, 0.4f, 1f, duration);

        } else if (mStar3Gray.equals(mStarImage)) {
            mStar4Gray.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
            scaleAnimator(mStar4Gray, 1f, 0.4f, 1f, duration);

        } else if (mStar4Gray.equals(mStarImage)) {
            mStar5Gray.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
            scaleAnimator(mStar5Gray, 1f, 0.4f, 1f, duration);


        } else if (mStar5Gray.equals(mStarImage)) {//动画完毕添加监听
            // After the fifth star, all five stars turn grey again and the wobble runs; its end
            // installs the touch listeners.
            reSetStar();
            rotateAnimator();
        }


    }

    private void reSetStar() {
        mStar1Gray.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
        mStar2Gray.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
        mStar3Gray.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
        mStar4Gray.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
        mStar5Gray.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
    }

    private void rotateAnimator() {
        // Six keyframes over 1000ms give five 200ms segments. The fifth star holds still for the
        // first 200ms, then tilts to 20 degrees and back twice.
        ValueAnimator animator = ValueAnimator.ofInt(0, 0, 20, 0, 20, 0);
        animator.addUpdateListener(animation -> {
                    int value = (int) animation.getAnimatedValue();
                    mStar5Gray.setRotation(value);
                }
        );
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());

        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The stars react to touches only from here. Each run installs new listener
                // objects that replace the earlier ones.
                setStarClickListener();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void setStarClickListener() {
        mStar1Gray.setOnTouchListener(new OnStar1ClickListener());
        mStar2Gray.setOnTouchListener(new OnStar2ClickListener());
        mStar3Gray.setOnTouchListener(new OnStar3ClickListener());
        mStar4Gray.setOnTouchListener(new OnStar4ClickListener());
        mStar5Gray.setOnTouchListener(new OnStar5ClickListener());
    }

    class OnStar1ClickListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On press, an unfilled star shows the light image as feedback, while a filled
                    // star keeps its yellow image. The state passed in is read from mColorList at
                    // the moment of the press.
                    lightStarFor(mStar1Gray, mColorList.get(0));
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    // On release, star 1's selection is applied using its fill state from before
                    // this tap.
                    upDateStarColor(mColorList.get(0), 1);
                    break;
            }
            // Returning true consumes the gesture, which lets this listener receive ACTION_UP
            // after ACTION_DOWN.
            return true;
        }
    }

    class OnStar2ClickListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lightStarFor(mStar2Gray, mColorList.get(1));
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    upDateStarColor(mColorList.get(1), 2);
                    break;
            }
            return true;
        }
    }

    class OnStar3ClickListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lightStarFor(mStar3Gray, mColorList.get(2));
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    upDateStarColor(mColorList.get(2), 3);
                    break;
            }
            return true;
        }
    }

    class OnStar4ClickListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lightStarFor(mStar4Gray, mColorList.get(3));
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    upDateStarColor(mColorList.get(3), 4);
                    break;
            }
            return true;
        }
    }

    class OnStar5ClickListener implements OnTouchListener {

        int mColorState = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lightStarFor(mStar5Gray, mColorList.get(4));
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    upDateStarColor(mColorList.get(4), 5);
                    break;
            }
            return true;
        }
    }

    /**
     * Builds the new selection from a tap on starNum and returns the tapped star's new fill state.
     * For example, with stars 1 to 3 filled, tapping star 2 keeps star 1 filled and star 2 filled
     * and reports 2. Star 3 is cleared when the loop reaches it.
     */
    private int upDateStarColor(int colorState, int starNum) {

        ImageView[] starViews = {mStar1Gray, mStar2Gray, mStar3Gray, mStar4Gray, mStar5Gray};
        List<ImageView> imageViewList = Arrays.asList(starViews);
        ArrayList<ImageView> mStartImgList = new ArrayList<>(imageViewList);

        for (int i = 0; i < 5; i++) {

            if (i < (starNum - 1))// 当前点亮星索引左边
                fillStarFor(mStartImgList.get(i), i);
            else if (i > (starNum - 1))// 置灰右边
                clearStarFor(mStartImgList.get(i), i);
            else if (i == (starNum - 1)) {//当前点亮及置灰
                // The tapped star is handled before the stars to its right are cleared, so
                // fillStarWithColorState still sees their fill state from before this tap.
                colorState = fillStarWithColorState(colorState, mStartImgList.get(i), i);
            }
        }

        return colorState;
    }

    private int fillStarWithColorState(int colorState, ImageView mStarGray, int index) {

        // 处理点亮或者配置灰处理; 当右边星不亮， 当前星亮，则picker取消当前星
        if (colorState == 1 && mColorList.get(index + 1) == 0) {
            // A filled star whose right neighbour is unfilled is the highest lit star, so tapping
            // it clears it and reports one less. With stars 1 to 3 filled, tapping star 3 reports
            // 2; with only star 1 filled, tapping it reports 0. For the fifth star the neighbour
            // is the spare sixth entry, so tapping a full row reports 4.
            clearStarFor(mStarGray, index);// 置灰

            // 点击星回调
            if (null != mOnStarSelectedListener)
                mOnStarSelectedListener.selectStar(index);

            return 0;
        } else {
            // Otherwise the tapped star is filled and reported as its own count, whether it was
            // empty or had lit stars to its right.
            fillStarFor(mStarGray, index);//点亮

            // 点击星回调
            if (null != mOnStarSelectedListener)
                mOnStarSelectedListener.selectStar(index + 1);

            return 1;
        }
    }

    private void fillStarFor(ImageView mStarGray, int index) {
        mStarGray.setImageResource(R.drawable.lib2_face_rate_rate_star_yellow);
        // Each image change comes with an mColorList update, so the touch handlers read a state
        // that matches what is shown.
        mColorList.set(index, 1);
    }

    private void lightStarFor(ImageView mStarGray, int colorState) {
        if (colorState == 0) {
            // The light image is only a press highlight and leaves mColorList unchanged, so the
            // release decides the final image.
            mStarGray.setImageResource(R.drawable.lib2_face_rate_rate_star_light);
        }
    }

    private void clearStarFor(ImageView mStarGray, int index) {
        mStarGray.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
        mColorList.set(index, 0);
    }


    public interface OnStarSelectedListener {
        void selectStar(int n);
    }

}
