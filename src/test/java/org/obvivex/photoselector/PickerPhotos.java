package org.obvivex.photoselector;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import testsupport.MediaStoreSetup;

/** Photos on the test phone's media store, and the pickers' grid once it shows. */
final class PickerPhotos {

    private PickerPhotos() {
    }

    /**
     * The media store stand-in, and a FileProvider that forgets the folders it keeps per authority
     * for the life of the process: each test has storage folders of its own.
     */
    static void install() throws Exception {
        MediaStoreSetup.install();
        // A private static field of the androidx FileProvider, reached by reflection. If it is
        // renamed there, this throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A JPEG under the external storage, registered in the media store as added at dateAdded (seconds). */
    static File add(String folder, String name, long dateAdded) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        // The result of mkdirs is not checked, so an existing folder is fine.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            writeJpeg(out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        // DATE_ADDED orders the grid, newest first.
        row.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** What a camera app does with the output Uri it was given. */
    static void takePhoto(Uri output) throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            writeJpeg(out);
        }
    }

    private static void writeJpeg(OutputStream out) {
        // A blank 40x30 image is enough: the photo only has to decode and have a non-zero length.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** Runs the main thread's tasks, frames and animations due within the next second. */
    static void settle() {
        // idleFor moves the clock on by 1 s, so delayed posts run too, not only tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The grid of the picker's fragment, laid out with its cells. */
    static GridView grid(PhotoGridFragment fragment) {
        // Settled first, because the grid has no child cells before layout and getChildAt returns
        // null.
        settle();
        return (GridView) fragment.getView();
    }
}
