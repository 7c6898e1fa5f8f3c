package org.obvivex.sysutillib.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import org.obvivex.sysutillib.R;

/**
 * Shares a text with a subject, to one app's package or, when pkg is null, to any app through the
 * system chooser.
 */
public class ShareOtherApp {

    public static void toOtherApp(Activity activity, String pkg, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (pkg == null) {
            intent = Intent.createChooser(intent, activity.getString(R.string.sysutil_share_to));
        } else {
            intent.setPackage(pkg);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.sysutil_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
