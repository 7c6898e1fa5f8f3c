package org.obvivex.sysutillib.bitmap.output.share;

import android.app.Activity;
import android.net.Uri;

/**
 * Offers an image to any app that takes it, through the system chooser.
 */
public class ShareToNoTagApp {

    public static void shareImageFromUri(Activity activity, Uri bitmapUri) {
        // A null package opens the system chooser. Null text adds no EXTRA_TEXT.
        ShareToApp.shareImageFromUri(activity, null, "shareNoTag", null, bitmapUri);
    }
}
