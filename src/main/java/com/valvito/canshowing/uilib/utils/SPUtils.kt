package com.valvito.canshowing.uilib.utils

import android.content.Context

/**
 * Keeps the last page config of each page (key = the activity's class name) in SharedPreferences.
 */
object SPUtils {
    private const val SP_NAME = "uilib_config"

    /**
     * Returns "" when nothing is stored for the key.
     */
    fun getLibConfig(context: Context, key: String): String {
        // The elvis keeps the result non-null even if getString returns null.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""
    }

    fun putLibConfig(context: Context, key: String, value: String) {
        // apply writes to disk asynchronously, but a read right after already sees the new value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
