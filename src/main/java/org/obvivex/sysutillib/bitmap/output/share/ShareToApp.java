package org.obvivex.sysutillib.bitmap.output.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.obvivex.sysutillib.R;
import org.obvivex.sysutillib.bitmap.output.save.SaveDIR;
import org.obvivex.sysutillib.bitmap.output.save.SaveDoneListener;
import org.obvivex.sysutillib.bitmap.output.save.SaveToSD;

/**
 * Sends an image to one app's package. When that app is not installed only a toast is shown.
 */
public class ShareToApp {

    /**
     * Saves the bitmap as JPEG under Pictures/dirPath first, then shares the saved image.
     */
    public static void shareImage(final Activity activity, String dirPath, final String pkg, final String tag, final String text, Bitmap bmp) {
        // Sharing waits for onSaveDone, so a failed save only logs and shares nothing.
        SaveToSD.saveImage(activity, bmp, SaveDIR.PICTURES, dirPath, Bitmap.CompressFormat.JPEG, new SaveDoneListener() {
            @Override
            public void onSaveDone(Uri fileUri) {
                shareImageFromUri(activity, pkg, tag, text, fileUri);
            }

            @Override
            public void onSavingException(Exception e) {
                Log.w(tag, "image not saved, nothing shared", e);
            }
        });
    }

    /**
     * The text, when given, goes along as EXTRA_TEXT; the tag names the share in the log.
     */
    public static void shareImageFromUri(Activity activity, String pkg, String tag, String text, Uri bitmapUri) {
        share(activity, pkg, tag, text, bitmapUri, "image/*");
    }

    static void share(Activity activity, String pkg, String tag, String text, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Lets the receiving app read a content Uri it has no permission of its own for.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent, pkg, tag);
    }

    /** Starts the send intent in the app of pkg or, when pkg is null, through the system chooser. */
    public static void start(Activity activity, Intent intent, String pkg, String tag) {
        if (pkg == null) {
            // The chooser wraps the intent, and the inner intent's extras and flags travel inside
            // it.
            intent = Intent.createChooser(intent, activity.getString(R.string.sysutil_share_to));
        } else {
            // When this package is not installed, startActivity throws ActivityNotFoundException,
            // handled below.
            intent.setPackage(pkg);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(tag, "no app for " + pkg);
            Toast.makeText(activity, R.string.sysutil_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
