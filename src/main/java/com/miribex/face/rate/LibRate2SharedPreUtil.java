/*
 * Saves and reads int values in a named private SharedPreferences file, such as the rating prompt
 * counter.
 */
package com.miribex.face.rate;

import android.content.Context;
import android.content.SharedPreferences;

public class LibRate2SharedPreUtil {
    public static void saveInt(Context context, String PrefsName, String key, int val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, val);
        // commit writes before returning, unlike apply.
        editor.commit();
    }

    public static int getInt(Context context, String PrefsName, String key) {
        // A key never saved reads as 0.
        return context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
