/*
 * Reads the context's display metrics on every call to give the screen size in pixels or in dp,
 * and to turn dp into pixels.
 */
package org.obvivex.sysutillib.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density conversions from the context's display metrics.
 */
public class ScreenInfoUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, plus 0.5 is 5.0, cast to 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.heightPixels / dm.density);
    }
}
