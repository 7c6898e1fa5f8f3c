/*
 * Shows a star-rating dialog in which StarAnimView reports the chosen star count. A confirmed
 * rating goes to the Play Store page for five stars, or to an email feedback flow for one to four.
 * showDialog needs the constructor's context to be an Activity; it stores the listener, builds the
 * feedback helper, shows the dialog and raises a stored show counter. The star listener keeps
 * mCurSelectedNum current and restyles the button, and the button listener acts on that value.
 * Each show, rating and cancel sends an analytics event tagged with the show count.
 */
package com.miribex.face.rate.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miribex.face.rate.LibRate2EmailFeedback;
import com.miribex.face.rate.LibRate2FlurryEventUtils;
import com.miribex.face.rate.LibRate2ScreenInfoUtilForRate;
import com.miribex.face.rate.LibRate2SharedPreUtil;
import com.miribex.face.rate.LibRate2StarSelectHelper;
import com.miribex.face.rate.R;
import com.miribex.face.rate.view.StarAnimView;

public class LibRate2StarDialogLottie extends AlertDialog {

    private Context mContext;

    private ImageView mEmojiImg;
    private TextView  mTitleTxt;
    private TextView  mDetailTxt;

    private Button mRateBtn;

    /**
     * How many times this dialog has been shown, as stored under "rate_star_times"; it is used
     * only to tag analytics events.
     */
    private int mShowTimes;

    private OnRateListener mOnRateListener;

    /**
     * The star count StarAnimView last reported, from 0 to 5. A value of 0 means no star is
     * filled, and the rate button then does nothing.
     */
    private int mCurSelectedNum;

    private LibRate2EmailFeedback mLibRate2EmailFeedback;


    public LibRate2StarDialogLottie(Context context) {
        super(context, R.style.DialogTheme);
        mContext = context;
    }

    /**
     * Unlike the public constructor, this one passes no theme, so R.style.DialogTheme is not
     * applied.
     */
    protected LibRate2StarDialogLottie(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {

        View view = View.inflate(mContext, R.layout.lib2_face_rate_dialog_star_lottie, null);
        mEmojiImg = view.findViewById(R.id.icon_emoji);
        mTitleTxt = view.findViewById(R.id.txt_title_info);
        mDetailTxt = view.findViewById(R.id.txt_detail_info);
        StarAnimView rateStarView = view.findViewById(R.id.star_Anim);
        mRateBtn = view.findViewById(R.id.btn_rate);

        rateStarView.setOnStarSelectedListener(new OnStarSelectedHelper());
        mRateBtn.setOnClickListener(new OnRateClickHelper());

        setContentView(view);
        setCanceledOnTouchOutside(true);

        /*
         * 获得窗体对象
         */
        try {
            Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is the screen width less 50dp, which leaves about 25dp on each side once
            // centred.
            lp.width = LibRate2ScreenInfoUtilForRate.screenWidth(mContext) - LibRate2ScreenInfoUtilForRate.dip2px(mContext, 50);
            window.setAttributes(lp);

            window.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // This fires only when the dialog is cancelled, by the back key or a tap outside,
                // and not on the dismiss() in the rate handler. For example, with 2 stars on the
                // third show the label is "2_cancel_3".
                LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "rate_pop_" + mShowTimes, mCurSelectedNum + "_cancel_" + mShowTimes);
            }
        });
    }

    public void showDialog(String appName, String emailAddress, OnRateListener onRateListener) {

        mOnRateListener = onRateListener;
        // The cast throws ClassCastException unless the context given to the constructor is an
        // Activity.
        mLibRate2EmailFeedback = new LibRate2EmailFeedback((Activity) mContext);
        mLibRate2EmailFeedback.setAppName(appName);
        mLibRate2EmailFeedback.setEmailAddress(emailAddress);

        // On the first call, show() runs onCreate, so the views and listeners exist only after
        // this line.
        show();

        // 统计
        mShowTimes = LibRate2SharedPreUtil.getInt(mContext, "face_rate", "rate_star_times");
        // For example, a stored count of 2 becomes 3 and is saved back. The event is then
        // "rate_pop_3" with the label "ask_show_3".
        mShowTimes = mShowTimes + 1;
        LibRate2SharedPreUtil.saveInt(mContext, "face_rate", "rate_star_times", mShowTimes);
        LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "rate_pop_" + mShowTimes, "ask_show_" + mShowTimes);
    }

    private void goToGooglePlay(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            // Opens the store page for this app's own package through the market: scheme. If no
            // app handles it, startActivity throws ActivityNotFoundException and a toast is shown
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "No Play Store installed on device", Toast.LENGTH_SHORT).show();
        }
    }

    class OnStarSelectedHelper implements StarAnimView.OnStarSelectedListener {

        @Override
        public void selectStar(int n) {

            mCurSelectedNum = n;

            if (mCurSelectedNum == 0) {
                mRateBtn.setText(R.string.lib2_face_rate_rate_star_btn_txt);
                // At zero stars the button stays enabled but is dimmed to 30% opacity;
                // OnRateClickHelper ignores taps in this state.
                mRateBtn.setAlpha(0.3f);
            } else if (mCurSelectedNum == 5) {
                mRateBtn.setText(R.string.lib2_face_rate_rate_star5_btn_txt);
                mRateBtn.setAlpha(1.0f);
            } else {
                mRateBtn.setText(R.string.lib2_face_rate_rate_star_btn_txt);
                mRateBtn.setAlpha(1.0f);
            }

            // 图片 文字 详情 提示
            // The emoji, title and detail text follow the star count n, which runs from 0 to 5.
            new LibRate2StarSelectHelper().setInfoFor(n, mEmojiImg, mTitleTxt, mDetailTxt);
        }
    }

    class OnRateClickHelper implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // A tap with no star selected does nothing, and the dialog stays open.
            if (mCurSelectedNum == 0) {
                return;
            }

            if (mOnRateListener != null) {
                // The caller receives the rating before the dialog sends the user on and dismisses
                // itself.
                mOnRateListener.rateOf(mCurSelectedNum);
            }

            if (mCurSelectedNum == 5) {
                goToGooglePlay(mContext);
            } else {
                mLibRate2EmailFeedback.startFeedback();
            }

            // dismiss() is used rather than cancel(), so the cancel analytics event is not also
            // sent after a rating.
            dismiss();

            // 统计
            LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "rate_pop_" + mShowTimes, mCurSelectedNum + "_rate_" + mShowTimes);
        }
    }

    public interface OnRateListener {
        void rateOf(int n);

    }

}
