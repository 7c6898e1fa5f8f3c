package org.obvivex.photoselector;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The file a camera app is asked to write the pickers' photo to. */
public class CameraUtils {

    /** Path of the photo the camera was last asked to take, read back when it returns. */
    public static String sCameraPath;

    /**
     * Names a new JPEG in the app's own pictures folder (no storage permission needed), keeps its
     * path in sCameraPath and returns a content Uri of the FileProvider
     * (authority: package name + ".fileprovider") that the camera app may write to.
     */
    public static Uri getOutputMediaFileUri(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Locale.US keeps the digits ASCII in any device language. The milliseconds stop two shots
        // within one second from sharing a name.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        // Kept here because the content Uri returned below does not give the file path back.
        sCameraPath = file.getAbsolutePath();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
