/*
 * Shares a bitmap or an image URI by calling ShareToApp with OtherAppPackages.facebookPackage and
 * the tag "sharefb". shareImage passes dirPath in two argument positions.
 */
package org.obvivex.sysutillib.bitmap.output.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import org.obvivex.sysutillib.packages.OtherAppPackages;

public class ShareToFacebook {

    public static void shareImage(Activity activity, String dirPath, Bitmap bmp) {
        ShareToApp.shareImage(activity, dirPath, OtherAppPackages.facebookPackage, "sharefb", dirPath, bmp);
    }

    public static void shareImageFromUri(Activity activity, String dirPath, Uri bitmapUri) {
        ShareToApp.shareImageFromUri(activity, OtherAppPackages.facebookPackage, "sharefb", dirPath, bitmapUri);
    }
}
