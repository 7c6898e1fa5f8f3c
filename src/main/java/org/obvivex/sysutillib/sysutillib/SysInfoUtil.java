package org.obvivex.sysutillib.sysutillib;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class SysInfoUtil {

    /**
     * The app's versionCode, or 0 if the package manager does not know it.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks for no extra package data; only versionCode is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 doubles as the unknown value.
            return 0;
        }
    }
}
