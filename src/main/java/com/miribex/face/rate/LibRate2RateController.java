/*
 * Runs a two-step rating prompt: a first dialog asks whether the user likes the app, and the
 * positive button opens the star-rating dialog with the stored app name and email address. Each
 * showing of the first dialog bumps a persisted counter, and every outcome is logged as a Flurry
 * event tagged with that count.
 */
package com.miribex.face.rate;

import android.content.Context;
import android.content.DialogInterface;

import com.miribex.face.rate.dialog.LibRate2RateDialog;
import com.miribex.face.rate.dialog.LibRate2StarDialogLottie;

public class LibRate2RateController {
    String mAppName;
    Context mContext;
    String mEmailAddress;
    LibRate2RateDialog mRateDialog;
    LibRate2StarDialogLottie mStarDialog;

    public LibRate2RateController(Context context, String appName, String emailAddress) {
        this.mContext = context;
        this.mAppName = appName;
        this.mEmailAddress = emailAddress;
    }

    public void showRateDialog(final LibRate2StarDialogLottie.OnRateListener rateListener) {
        if (this.mContext != null) {
            // The counter is read, incremented and saved before the dialog appears, so with the
            // stored default of 0 the first showing logs ask_rate_1 and the next logs ask_rate_2.
            final int finalShowTimes = LibRate2SharedPreUtil.getInt(this.mContext, "face_rate", "rate_ask_times") + 1;
            LibRate2SharedPreUtil.saveInt(this.mContext, "face_rate", "rate_ask_times", finalShowTimes);
            LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "ask_rate_" + finalShowTimes, "ask_show_" + finalShowTimes);
            this.mRateDialog = new LibRate2RateDialog(this.mContext);
            this.mRateDialog.showDialog(new LibRate2RateDialog.OnBtnClickListener() {
                public void onPositiveBtnClick() {
                    if (LibRate2RateController.this.mRateDialog != null) {
                        LibRate2RateController.this.mRateDialog.dismiss();
                    }
                    LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "ask_rate_" + finalShowTimes, "ask_nice_" + finalShowTimes);
                    // Only the positive path goes on to the star dialog; the negative and cancel
                    // paths just log.
                    LibRate2RateController.this.showStarDialog(rateListener);
                }

                public void onNegativeBtnClick() {
                    if (LibRate2RateController.this.mRateDialog != null) {
                        LibRate2RateController.this.mRateDialog.dismiss();
                    }
                    LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "ask_rate_" + finalShowTimes, "ask_not really_" + finalShowTimes);
                }
            });
            // Cancelling without pressing a button is logged as its own outcome, separate from the
            // negative button.
            this.mRateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "ask_rate_" + finalShowTimes, "ask_cancel_" + finalShowTimes);
                }
            });
        }
    }

    /**
     * Can be called directly to skip the first question; does nothing without a context.
     */
    public void showStarDialog(LibRate2StarDialogLottie.OnRateListener rateListener) {
        if (this.mContext != null) {
            this.mStarDialog = new LibRate2StarDialogLottie(this.mContext);
            this.mStarDialog.showDialog(this.mAppName, this.mEmailAddress, rateListener);
        }
    }
}
