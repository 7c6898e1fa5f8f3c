package org.obvivex.sysutillib.bitmap.output.share;

import android.app.Activity;
import android.net.Uri;

import org.obvivex.sysutillib.packages.OtherAppPackages;

/**
 * Sends an image, or a video when isVideo is set, to the Instagram package via ShareToApp.
 */
public class ShareToInstagram {

    public static void shareImageFromUri(Activity activity, String dirPath, Uri uri, boolean isVideo) {
        // dirPath goes as the share text, so it is sent as EXTRA_TEXT unless it is empty.
        ShareToApp.share(activity, OtherAppPackages.instagramPackage, "shareInstagram", dirPath, uri, isVideo ? "video/*" : "image/*");
    }
}
