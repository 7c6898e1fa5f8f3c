package org.obvivex.sysutillib.sysutillib;

import android.content.Context;

/**
 * Strings kept in named SharedPreferences.
 */
public class PreferencesUtil {

    public static void save(Context context, String prefsName, String key, String value) {
        // apply writes to disk asynchronously, but a get straight afterwards in this process
        // already sees the new value.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String get(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }
}
