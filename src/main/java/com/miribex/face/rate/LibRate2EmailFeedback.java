/*
 * Builds an ACTION_SENDTO mail intent with a subject and a prefilled body, then starts it from the
 * held activity. setEmailAddress must run before startFeedback, and so should setAppName.
 */
package com.miribex.face.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Opens the mail app with a feedback mail about the app to the given address, which may be a plain
 * address or a mailto: Uri.
 */
public class LibRate2EmailFeedback {

    private Activity mActivity;
    private String mAppName;
    private String mEmailAddress;

    public LibRate2EmailFeedback(Activity activity) {
        mActivity = activity;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public void startFeedback() {
        // An unset address throws NullPointerException here; an address without the "mailto:"
        // prefix gets it added, and one with it is kept as is.
        String uri = mEmailAddress.startsWith("mailto:") ? mEmailAddress : "mailto:" + mEmailAddress;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        // An unset app name appears as the text "null" in both subject and body.
        intent.putExtra(Intent.EXTRA_SUBJECT, "for " + mAppName);
        intent.putExtra(Intent.EXTRA_TEXT, "App Name: " + mAppName + " android"
                + "\nApp Version:" + appVersion()
                + "\nSystem Version:" + Build.VERSION.RELEASE
                + "\nPhone:" + Build.MODEL
                + "\n\nYour Question:\n");
        // SENDTO with a mailto Uri matches only mail apps, so having none is caught and shown as a
        // toast instead of crashing.
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "No email app installed on device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Falls back to "" when the package info cannot be read, so the body still builds.
     */
    private String appVersion() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
