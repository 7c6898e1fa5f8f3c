/*
 * Shares a bitmap or an image URI by calling ShareToApp with the package "com.android.email" and
 * the tag "ShareE-mail". shareImage passes dirPath in two argument positions.
 */
package org.obvivex.sysutillib.bitmap.output.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

public class ShareToEmail {

    public static void shareImage(Activity activity, String dirPath, Bitmap bmp) {
        ShareToApp.shareImage(activity, dirPath, "com.android.email", "ShareE-mail", dirPath, bmp);
    }

    public static void shareImageFromUri(Activity activity, String dirPath, Uri bitmapUri) {
        ShareToApp.shareImageFromUri(activity, "com.android.email", "ShareE-mail", dirPath, bitmapUri);
    }
}
