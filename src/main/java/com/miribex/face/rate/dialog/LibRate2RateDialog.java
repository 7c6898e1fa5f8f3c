/*
 * Shows a two-button rating prompt and passes the pressed button on to a listener supplied by the
 * caller. showDialog stores the listener and calls show(). The first show runs onCreate, which
 * inflates the layout, routes both buttons to this dialog's onClick and narrows the window.
 * onClick tells the buttons apart by view id and calls the matching listener method.
 */
package com.miribex.face.rate.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.miribex.face.rate.LibRate2ScreenInfoUtilForRate;
import com.miribex.face.rate.R;

public class LibRate2RateDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private Button  mNegativeBtn;
    private Button  mPositiveBtn;
    private LibRate2RateDialog.OnBtnClickListener mOnBtnClickListener;


    public LibRate2RateDialog(Context context) {
        super(context, R.style.DialogTheme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {

        View view = View.inflate(mContext, R.layout.lib2_face_rate_dialog_rate, null);
        mNegativeBtn = view.findViewById(R.id.btn_negative);
        mPositiveBtn = view.findViewById(R.id.btn_positive);

        mNegativeBtn.setOnClickListener(this);
        mPositiveBtn.setOnClickListener(this);

        setContentView(view);
        // A tap outside cancels the dialog without calling either listener method, because no
        // cancel listener is set here.
        setCanceledOnTouchOutside(true);

        /*
         * 获得窗体对象
         */
        try {
            Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is the screen width less 100dp, so CENTER gravity leaves about 50dp on
            // each side. Any exception here is only printed, and the dialog keeps the size its
            // theme gives it.
            lp.width = LibRate2ScreenInfoUtilForRate.screenWidth(mContext) - LibRate2ScreenInfoUtilForRate.dip2px(mContext, 100);
            window.setAttributes(lp);

            window.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.postDelayed(new Runnable() {
            @Override
            public void run() {


            }
        }, 500);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_negative) {
            // The null check lets the dialog be opened with plain show() and no listener. Taps
            // then do nothing, and the dialog stays open because neither branch dismisses it.
            if (mOnBtnClickListener != null) mOnBtnClickListener.onNegativeBtnClick();
        } else if (id == R.id.btn_positive) {
            if (mOnBtnClickListener != null) mOnBtnClickListener.onPositiveBtnClick();
        }
    }

    public void showDialog(OnBtnClickListener onBtnClickListener) {
        mOnBtnClickListener = onBtnClickListener;
        show();
    }

    public interface OnBtnClickListener {
        void onPositiveBtnClick();
        void onNegativeBtnClick();
    }

}
