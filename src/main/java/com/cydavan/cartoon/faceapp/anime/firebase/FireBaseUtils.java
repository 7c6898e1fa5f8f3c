package com.cydavan.cartoon.faceapp.anime.firebase;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FireBaseUtils {

    /**
     * Fetches the Remote Config values and activates them for the next reads.
     */
    public static void setupFirebaseConfig(Context context) {
        try {
            // fetchAndActivate runs asynchronously and its task is not awaited, so reads right
            // after startup may still see old or default values.
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The Remote Config value of key: "" when it has none, null when Remote Config cannot be read.
     */
    public static String getRemoteConfigString(String key) {
        try {
            return FirebaseRemoteConfig.getInstance().getString(key);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
