package org.obvivex.sysutillib.share;

import android.app.Activity;
import android.content.Intent;

import org.obvivex.sysutillib.bitmap.output.share.ShareToApp;

/**
 * Shares a text with a subject, to one app's package or, when pkg is null, to any app through the
 * system chooser.
 */
public class ShareOtherApp {

    /**
     * A null pkg opens the system chooser. A missing app's package shows a toast instead of
     * throwing.
     */
    public static void toOtherApp(Activity activity, String pkg, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ShareToApp.start(activity, intent, pkg, "ShareOtherApp");
    }
}
