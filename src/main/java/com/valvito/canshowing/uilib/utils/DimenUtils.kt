package com.valvito.canshowing.uilib.utils

import android.content.Context
import android.util.TypedValue

object DimenUtils {
    /**
     * Converts a value in sp to pixels.
     */
    fun transformSP(context: Context, value: Int): Int {
        // toInt truncates: 15 sp at a scaled density of 1.5 is 22.5, giving 22.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), context.resources.displayMetrics).toInt()
    }
}
