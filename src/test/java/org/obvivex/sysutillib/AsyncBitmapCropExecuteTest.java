/*
 * Checks that AsyncBitmapCropExecute.asyncBitmapCrop decodes an image from a Uri and delivers a
 * scaled Bitmap through a callback. crop() turns the callback into a blocking call with a
 * one-count latch, waiting up to ten seconds and failing if it never fired. One 800x600 JPEG is
 * reached three ways: by content Uri, by file Uri and by bare path. Each must come back at the
 * same scaled size.
 */
package org.obvivex.sysutillib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.sysutillib.bitmap.AsyncBitmapCropExecute;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.MediaStoreSetup;

@RunWith(RobolectricTestRunner.class)
public class AsyncBitmapCropExecuteTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Bitmap crop(Uri uri, int maxSide) throws Exception {
        // A one-element array lets the lambda store the bitmap it receives.
        final Bitmap[] out = new Bitmap[1];
        final CountDownLatch done = new CountDownLatch(1);
        AsyncBitmapCropExecute.asyncBitmapCrop(context, uri, maxSide, bmp -> {
            out[0] = bmp;
            done.countDown();
        });
        done.await(10, TimeUnit.SECONDS);
        // A count of zero proves the callback ran; if await only timed out, this assertion fails.
        assertEquals(0, done.getCount());
        return out[0];
    }

    @Test
    public void decodesTheContentFileAndPathFormsScaledToTheSide() throws Exception {
        MediaStoreSetup.install();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, photo.getPath());
        Uri content = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        // The picker hands on file:// Uris, the camera a bare path, the gallery content:// Uris.
        for (Uri uri : new Uri[]{content, Uri.fromFile(photo), Uri.parse(photo.getPath())}) {
            // 800x600 scaled to a width of 300 keeps the aspect ratio: 600 * 300 / 800 = 225 high.
            Bitmap bmp = crop(uri, 300);
            assertEquals(uri.toString(), 300, bmp.getWidth());
            assertEquals(uri.toString(), 225, bmp.getHeight());
        }
    }

    @Test
    public void aMissingImageGivesNull() throws Exception {
        // A file Uri to a cache file that was never written must still call back, with null.
        assertNull(crop(Uri.fromFile(new File(context.getCacheDir(), "gone.jpg")), 300));
    }
}
