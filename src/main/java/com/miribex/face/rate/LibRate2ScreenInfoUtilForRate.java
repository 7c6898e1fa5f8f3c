/*
 * Both helpers read the display metrics of the given context's resources.
 */
package com.miribex.face.rate;

import android.content.Context;

/**
 * Screen size helpers for sizing the rate dialogs.
 */
public class LibRate2ScreenInfoUtilForRate {

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
