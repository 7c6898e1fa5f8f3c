/*
 * Tests SaveToSD against the media store set up by MediaStoreSetup: where an image lands for each
 * SaveDIR, its name, MIME type and pixels, the error paths, and saving several images at once.
 * save() clears results, starts a save and idles the main looper until the listener reports, then
 * takes the first result as the Uri. column() and readBack() read the row and the stored bytes
 * back through the content resolver, so every check goes through the Uri the listener returned.
 */
package org.obvivex.sysutillib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.sysutillib.bitmap.output.save.AsyncSaveImagesToSdImpl;
import org.obvivex.sysutillib.bitmap.output.save.SaveDIR;
import org.obvivex.sysutillib.bitmap.output.save.SaveDoneListener;
import org.obvivex.sysutillib.bitmap.output.save.SaveToSD;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainLooper;
import testsupport.MediaStoreSetup;

@RunWith(RobolectricTestRunner.class)
public class SaveToSDTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Gets both Uris and exceptions from the listener, in the order they were reported.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        MediaStoreSetup.install();
    }

    private SaveDoneListener listener() {
        return new SaveDoneListener() {
            @Override
            public void onSaveDone(Uri fileUri) {
                results.add(fileUri);
            }

            @Override
            public void onSavingException(Exception e) {
                results.add(e);
            }
        };
    }

    private Uri save(Bitmap bmp, SaveDIR dir, Bitmap.CompressFormat format) throws Exception {
        results.clear();
        SaveToSD.saveImage(context, bmp, dir, "Cartoon Face", format, listener());
        MainLooper.idleUntil(() -> !results.isEmpty());
        return (Uri) results.get(0);
    }

    private String column(Uri uri, String name) {
        // Reads one column of the first row for the Uri; a column with no value, such as
        // RELATIVE_PATH for APPPICTURES, comes back as null.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{name}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private Bitmap readBack(Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void savesTheResultAsJpegUnderPicturesOfTheAppFolder() throws Exception {
        // As ProcessActivity.saveAndShare calls it.
        Uri uri = save(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), SaveDIR.PICTURES, Bitmap.CompressFormat.JPEG);

        // PICTURES gives RELATIVE_PATH "Pictures/" plus the folder name. The display name is that
        // folder name, an underscore, digits and ".jpg", and the DATA path under external storage
        // follows the same layout.
        assertEquals("Pictures/Cartoon Face", column(uri, MediaStore.MediaColumns.RELATIVE_PATH));
        String name = column(uri, MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name, name.matches("Cartoon Face_\\d+\\.jpg"));
        assertEquals("image/jpeg", column(uri, MediaStore.MediaColumns.MIME_TYPE));
        File file = new File(column(uri, MediaStore.MediaColumns.DATA));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Cartoon Face/" + name), file);
        assertTrue(file.length() > 0);
        // Decoding the stored bytes must give back the 64x48 size that was saved.
        Bitmap back = readBack(uri);
        assertEquals(64, back.getWidth());
        assertEquals(48, back.getHeight());
    }

    @Test
    public void dcimTakesPngAndAppPicturesGoesToTheAppsOwnFolder() throws Exception {
        Uri png = save(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), SaveDIR.DCIM, Bitmap.CompressFormat.PNG);
        // DCIM stores under "DCIM/camera" with a lower-case c, and with PNG asked for, the name
        // ends in .png and the type is image/png.
        assertEquals("DCIM/camera", column(png, MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(column(png, MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"));
        assertEquals("image/png", column(png, MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(20, readBack(png).getWidth());

        // APPPICTURES writes into the app's external Pictures files folder, and its row has no
        // RELATIVE_PATH.
        Uri own = save(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), SaveDIR.APPPICTURES, Bitmap.CompressFormat.JPEG);
        File file = new File(column(own, MediaStore.MediaColumns.DATA));
        assertEquals(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), file.getParentFile());
        assertTrue(file.getName(), file.getName().endsWith(".jpg"));
        assertNull(column(own, MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(10, readBack(own).getHeight());
    }

    @Test
    public void aContentUriWithoutARowHasNoFilePath() {
        // Row 999 was never inserted, so the lookup finds nothing and returns null.
        assertNull(SaveToSD.getFilePathFromContentUri(context, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
    }

    @Test
    public void missingImageNoStorageAndFullDiskEachEndInAnExceptionAndToast() throws Exception {
        Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        // A null bitmap and a recycled one are both refused with "bitmap is null" and the no-image
        // toast. No looper idling is needed, so these reports arrive before saveImage returns.
        for (Bitmap bmp : new Bitmap[]{null, recycled}) {
            results.clear();
            SaveToSD.saveImage(context, bmp, SaveDIR.PICTURES, "Cartoon Face", Bitmap.CompressFormat.JPEG, listener());
            assertEquals("bitmap is null", ((Exception) results.get(0)).getMessage());
            assertEquals(context.getString(R.string.warning_no_image), ShadowToast.getTextOfLatestToast());
        }

        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // 1000 blocks with only 2 free and 2 available leave too little room, so the save fails
        // with "sd is full" and its own toast.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 2, 2);
        results.clear();
        SaveToSD.saveImage(context, bmp, SaveDIR.PICTURES, "Cartoon Face", Bitmap.CompressFormat.JPEG, listener());
        assertEquals("sd is full", ((Exception) results.get(0)).getMessage());
        assertEquals(context.getString(R.string.warning_no_sdmemory), ShadowToast.getTextOfLatestToast());

        // Unmounted storage fails with "sd is null" and the no-sd toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        results.clear();
        SaveToSD.saveImage(context, bmp, SaveDIR.PICTURES, "Cartoon Face", Bitmap.CompressFormat.JPEG, listener());
        assertEquals("sd is null", ((Exception) results.get(0)).getMessage());
        assertEquals(context.getString(R.string.warning_no_sd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImagesHandsBackEveryUriInOrder() throws Exception {
        Map<String, Bitmap> bmps = new LinkedHashMap<>();
        bmps.put("first.png", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        bmps.put("second.png", Bitmap.createBitmap(10, 40, Bitmap.Config.ARGB_8888));
        final List<Uri> uris = new ArrayList<>();
        // The Uris must come back in the map's insertion order, which LinkedHashMap keeps, so
        // index 1 is second.png at 10x40. After this call with true, the first bitmap ends up
        // recycled, as the last check shows.
        SaveToSD.saveImages(context, bmps, SaveDIR.PICTURES, "Collage", Bitmap.CompressFormat.PNG,
                new AsyncSaveImagesToSdImpl.SaveMoreDoneListener() {
                    @Override
                    public void onSaveMoreDone(List<Uri> path) {
                        uris.addAll(path);
                    }

                    @Override
                    public void onSavingMoreException(Exception e) {
                        // Any error reported here fails the test at once.
                        throw new AssertionError(e);
                    }
                }, true);
        MainLooper.idleUntil(() -> !uris.isEmpty());

        assertEquals(2, uris.size());
        assertEquals("second.png", column(uris.get(1), MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals(40, readBack(uris.get(1)).getHeight());
        assertEquals(30, readBack(uris.get(0)).getWidth());
        assertTrue(bmps.get("first.png").isRecycled());
    }
}
