package com.cydavan.cartoon.faceapp.anime.firebase;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBaseEventUtils {

    /**
     * Logs an Analytics event with no parameters; a failure never reaches the caller.
     */
    public static void sendFirebasePoint(Context context, String eventName) {
        // Catching Throwable, not only Exception, also keeps Errors from reaching the caller.
        try {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
