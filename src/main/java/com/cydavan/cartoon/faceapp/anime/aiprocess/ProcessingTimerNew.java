/*
 * One-shot countdown. setupTimer calls onTimerStart synchronously, then posts a runnable that
 * calls onTimeOut after the delay, and removeTimer cancels the pending post. The delay, in
 * seconds, comes from Firebase Remote Config and falls back to defaultTime.
 */
package com.cydavan.cartoon.faceapp.anime.aiprocess;

import android.os.Handler;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ProcessingTimerNew
{
    /**
     * Bound to the Looper of the constructing thread, which is also where onTimeOut runs.
     */
    private Handler mHandler = new Handler();
    protected OnTimerStateListener mTimerStateListener;

    public void setTimerStateListener(OnTimerStateListener timerStateListener) {
        mTimerStateListener = timerStateListener;
    }

    public void setupTimer(int defaultTime, String firebaseName) {

        if (mTimerStateListener != null) {
            mTimerStateListener.onTimerStart();
        }
        // A value of 8 seconds becomes 8000 ms. Calling this twice posts the same runnable twice,
        // and removeTimer clears every pending post of it.
        mHandler.postDelayed(mRunnable, getTimeOverTime(defaultTime, firebaseName) * 1000);

    }

    public void removeTimer() {

        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }


    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            if (mTimerStateListener != null) {
                mTimerStateListener.onTimeOut();
            }


        }
    };

    protected int getTimeOverTime(int defaultTime, String firebaseName) {
        try {
            String tmpTime = FirebaseRemoteConfig.getInstance().getString(firebaseName);
            if (tmpTime != null) {
                // A value that does not parse as an integer throws NumberFormatException. The
                // exception is caught, so defaultTime is used.
                return Integer.parseInt(tmpTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultTime;
    }


    public interface OnTimerStateListener
    {
        void onTimerStart();

        void onTimeOut();
    }
}
