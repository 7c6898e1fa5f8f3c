/*
 * Saves bitmaps to shared or app-specific picture storage and creates the MediaStore rows that
 * describe them. The public saveImage and saveImages methods check the context, mounted storage
 * and free space, and the single save also checks the bitmap. Each failure goes to the listener as
 * an Exception, and every failure after the context check also shows a toast. When the checks
 * pass, the work goes to the singleton AsyncSaveToSdImpl or AsyncSaveImagesToSdImpl, followed by a
 * call to execute. getSaveToSDUri and its two private helpers turn a file name, SaveDIR and format
 * into an inserted MediaStore URI, using RELATIVE_PATH on Android Q and later and an absolute DATA
 * path otherwise.
 */
package org.obvivex.sysutillib.bitmap.output.save;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.obvivex.sysutillib.R;
import org.obvivex.sysutillib.io.DiskSpace;

public class SaveToSD {
    /**
     * Reads the DATA column of the first row the resolver returns for the given content URI and
     * closes the cursor before returning; null when there is no row or no such column.
     */
    public static String getFilePathFromContentUri(Context context, Uri contentUri) {
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        Cursor cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);
        boolean hasRow = cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        filePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        cursor.close();
        return filePath;
    }

    /**
     * Inserts a MediaStore image row and returns the URI the resolver gives back. On Q and later
     * the row gets a relative folder: DCIM/camera for DCIM, Pictures/picFolder for PICTURES, and
     * none for APPPICTURES.
     */
    private static Uri getSaveToSDPublicUri(Context context, String fileName, SaveDIR dir, String picFolder, String contentType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, contentType);
        // DATE_MODIFIED is stored in seconds, so the millisecond clock is divided by 1000; for
        // example, 1,500,000 ms becomes 1500.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        // Below Q no RELATIVE_PATH is written, so the row holds only the name, MIME type and date.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            switch (dir) {
                case APPPICTURES:
                    break;
                case DCIM:
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/camera");
                    break;
                case PICTURES:
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + picFolder);
                    break;
            }
        }
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns the absolute folder for the given SaveDIR and creates it with mkdirs when it does
     * not exist. A SaveDIR value not handled by the switch yields an empty string.
     */
    private static String getSaveToSDPath(Context context, SaveDIR dir, String picFolder) {
        String path = "";
        switch (dir) {
            case APPPICTURES:
                path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                break;
            case DCIM:
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/camera";
                break;
            case PICTURES:
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + picFolder;
                break;
        }

        // An empty path returns here, before any File object is built from it.
        if (path.equals("")) {
            return "";
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            // When the DCIM/camera path already exists, the parent DCIM folder is used instead on
            // devices whose manufacturer or brand is meizu. On other devices the parent is used
            // only when the camera path exists but is not a directory.
            if (dir == SaveDIR.DCIM) {
                if (Build.MANUFACTURER.equalsIgnoreCase("meizu") || Build.BRAND.equalsIgnoreCase("meizu")) {
                    path = file.getParent();
                } else {
                    if (!file.isDirectory()) {
                        path = file.getParent();
                    }
                }
            }
        }
        return path;
    }

    /**
     * Maps the format to a MIME type: JPEG to image/jpeg, PNG to image/png, and any other format
     * to image/webp. It then inserts a MediaStore row for the file and returns the resolver's
     * result.
     */
    public static Uri getSaveToSDUri(Context context, String fileName, SaveDIR dir, String picFolder, Bitmap.CompressFormat type) {
        String contentType;
        switch (type) {
            case JPEG:
                contentType = "image/jpeg";
                break;
            case PNG:
                contentType = "image/png";
                break;
            default:
                contentType = "image/webp";
        }
        // On Q and later, public folders are located by RELATIVE_PATH. APPPICTURES, and every
        // folder below Q, store an absolute file path in the DATA column instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && dir != SaveDIR.APPPICTURES) {
            return getSaveToSDPublicUri(context, fileName, dir, picFolder, contentType);
        } else {
            String path = getSaveToSDPath(context, dir, picFolder);
            if (!TextUtils.isEmpty(contentType)) {
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                // The text after the last dot is replaced by the extension for the MIME type, so
                // "shot.jpg" saved as PNG becomes "shot.png". A name without a dot gets the
                // extension appended, so "shot" becomes "shot.png".
                if (fileName.contains(".")) {
                    int pos = fileName.lastIndexOf(".");
                    fileName = fileName.substring(0, pos) + "." + ext;
                } else {
                    fileName = fileName + "." + ext;
                }
            }
            // Avoids a doubled separator when the folder already ends with one; for example, "/a/"
            // plus "b.png" gives "/a/b.png".
            if (path.endsWith(File.separator)) {
                path = path + fileName;
            } else {
                path = path + File.separator + fileName;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, contentType);
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }


    /**
     * Shortcut that saves as JPEG into DCIM and passes dirPath on as both the name prefix and the
     * picture folder.
     */
    public static void saveImage(final Context mContext, Bitmap bmp, String dirPath, final SaveDoneListener listener) {
        saveImage(mContext, bmp, SaveDIR.DCIM, dirPath, Bitmap.CompressFormat.JPEG, listener);
    }

    /**
     * Builds a time-stamped file name, then hands it to the private saveImage, which runs the
     * checks and starts the background save.
     */
    public static void saveImage(final Context mContext, Bitmap bmp, SaveDIR saveDIR, String dirPath, Bitmap.CompressFormat type, final SaveDoneListener listener) {
        if (mContext == null) {
            if (null != listener) {
                listener.onSavingException(new Exception("context is null"));
            }
            return;
        }

        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(System.currentTimeMillis());
        int y = cd.get(Calendar.YEAR);
        int M = cd.get(Calendar.MONTH) + 1;
        int d = cd.get(Calendar.DAY_OF_MONTH);
        int h = cd.get(Calendar.HOUR_OF_DAY);
        int m = cd.get(Calendar.MINUTE);
        int s = cd.get(Calendar.SECOND);
        int ms = cd.get(Calendar.MILLISECOND);

        // Year, month (1-based after the +1), day, hour, minute, second and millisecond are joined
        // without padding or separators, so month 3 and day 7 contribute "37".
        String fileName = Integer.toString(y) + Integer.toString(M)
                + Integer.toString(d) + Integer.toString(h)
                + Integer.toString(m) + Integer.toString(s) + Integer.toString(ms);
        String extendName = ".jpg";
        // A null type keeps .jpg, as JPEG does, while PNG and WEBP change the extension.
        if (type != null) {
            switch (type) {
                case JPEG:
                    break;
                case PNG:
                    extendName = ".png";
                    break;
                case WEBP:
                    extendName = ".webp";
                    break;
            }
        }
        fileName += extendName;
        // The final name is dirPath, an underscore, the timestamp and then the extension.
        saveImage(mContext, dirPath + "_" + fileName, bmp, saveDIR, dirPath, type, listener);
    }


    /**
     * Runs the checks in order: context, bitmap (null or recycled), mounted storage, then free
     * space. The first check that fails reports to the listener and returns before any save
     * starts.
     */
    private static void saveImage(final Context mContext, final String fileName, final Bitmap bmp, final SaveDIR saveDIR, final String dirPath, final Bitmap.CompressFormat type, final SaveDoneListener listener) {
        if (mContext == null) {
            if (null != listener) {
                listener.onSavingException(new Exception("context is null"));
            }
            return;
        }
        if (bmp == null || bmp.isRecycled()) {
            if (mContext != null) Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_no_image), Toast.LENGTH_LONG).show();
            if (null != listener) {
                listener.onSavingException(new Exception("bitmap is null"));
            }
            return;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (mContext != null) Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_no_sd), Toast.LENGTH_LONG).show();
            if (null != listener) {
                listener.onSavingException(new Exception("sd is null"));
            }
            return;
        }
        // The value from DiskSpace.sizeofSDCard is divided by 1024 and must reach at least 10. For
        // example, 10,239 becomes 9 and fails, while 10,240 becomes 10 and passes.
        long dcimFreeSpaceSize = DiskSpace.sizeofSDCard(mContext);
        dcimFreeSpaceSize = dcimFreeSpaceSize / 1024;
        if (dcimFreeSpaceSize < 10) {
            if (mContext != null) Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_no_sdmemory), Toast.LENGTH_LONG).show();

            if (null != listener) {
                listener.onSavingException(new Exception("sd is full"));
            }
            return;
        }

        // getInstance returns a shared worker, so its data and listener are set before execute.
        // Both callbacks call shutdownLoder before forwarding to the caller's listener, on success
        // and on failure alike.
        AsyncSaveToSdImpl bg = AsyncSaveToSdImpl.getInstance();
        bg.setData(mContext, bmp, fileName, saveDIR, dirPath, type);
        bg.setOnSaveDoneListener(new SaveDoneListener() {
            @Override
            public void onSaveDone(Uri fileUri) {
                AsyncSaveToSdImpl.shutdownLoder();
                if (null != listener) {
                    listener.onSaveDone(fileUri);
                }
            }

            @Override
            public void onSavingException(Exception e) {
                AsyncSaveToSdImpl.shutdownLoder();
                if (null != listener) {
                    listener.onSavingException(e);
                }
            }
        });
        bg.execute();
    }

    /**
     * Shortcut that passes false for isRecycleBmp.
     */
    public static void saveImages(final Context mContext, Map<String, Bitmap> bmps, final SaveDIR saveDIR, final String dirPath, final Bitmap.CompressFormat type, final AsyncSaveImagesToSdImpl.SaveMoreDoneListener listener) {
        saveImages(mContext, bmps, saveDIR, dirPath, type, listener, false);
    }

    /**
     * Uses the same checks as the single save, minus the bitmap check. The map of bitmaps and
     * isRecycleBmp go to the shared AsyncSaveImagesToSdImpl, whose callbacks shut it down before
     * forwarding the list of URIs or the exception.
     */
    public static void saveImages(final Context mContext, Map<String, Bitmap> bmps, final SaveDIR saveDIR, final String dirPath, final Bitmap.CompressFormat type, final AsyncSaveImagesToSdImpl.SaveMoreDoneListener listener, boolean isRecycleBmp) {
        if (mContext == null) {
            if (null != listener) {
                listener.onSavingMoreException(new Exception("context is null"));
            }
            return;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (mContext != null) Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_no_sd), Toast.LENGTH_LONG).show();
            if (null != listener) {
                listener.onSavingMoreException(new Exception("sd is null"));
            }
            return;
        }
        // Same threshold as the single save: the size divided by 1024 must be at least 10.
        long dcimFreeSpaceSize = DiskSpace.sizeofSDCard(mContext);
        dcimFreeSpaceSize = dcimFreeSpaceSize / 1024;
        if (dcimFreeSpaceSize < 10) {
            if (mContext != null) Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_no_sdmemory), Toast.LENGTH_LONG).show();

            if (null != listener) {
                listener.onSavingMoreException(new Exception("sd is full"));
            }
            return;
        }

        AsyncSaveImagesToSdImpl bg = AsyncSaveImagesToSdImpl.getInstance();
        bg.setData(mContext, bmps, saveDIR, dirPath, type, isRecycleBmp);
        bg.setOnSaveMoreDoneListener(new AsyncSaveImagesToSdImpl.SaveMoreDoneListener() {
            @Override
            public void onSaveMoreDone(List<Uri> path) {
                AsyncSaveImagesToSdImpl.shutdownLoder();
                if (null != listener) {
                    listener.onSaveMoreDone(path);
                }
            }

            @Override
            public void onSavingMoreException(Exception e) {
                AsyncSaveImagesToSdImpl.shutdownLoder();
                if (null != listener) {
                    listener.onSavingMoreException(e);
                }
            }
        });
        bg.execute();
    }
}
