/*
 * Exercises the single-photo picker in Robolectric: browsing all photos and buckets, picking one,
 * taking a photo through the camera tile, and the failure messages. Picker records every callback,
 * Uris and error strings alike, in one list in call order, so each test asserts on results by
 * index. Photos must be added before open() builds the activity. The camera flow is played out by
 * reading the started capture intent, writing a JPEG to its output Uri with
 * PickerPhotos.takePhoto, and feeding a result back.
 */
package org.obvivex.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class SinglePhotoSelectorActivityTest {

    /** The app's side of the picker, as AISinglePhotoSelectorActivity is. */
    public static class Picker extends SinglePhotoSelectorActivity {
        /**
         * Shared by all four callbacks, so successes and failures can be checked together and in
         * the order they were reported.
         */
        final List<Object> results = new ArrayList<>();

        @Override
        public void onSelectPictureFinish(Uri fileName) {
            results.add(fileName);
        }

        @Override
        public void onSelectPictureException(String exception) {
            results.add(exception);
        }

        @Override
        public void onCameraTakePictureException(String exception) {
            results.add(exception);
        }

        @Override
        public void onCameraTakePictureFinish(Uri fileName) {
            results.add(fileName);
        }
    }

    @Before
    public void setUp() throws Exception {
        PickerPhotos.install();
    }

    /**
     * Builds and starts the activity, then idles the main looper until gridFragement is set.
     * PickerPhotos.grid must still be called to lay out the cells.
     */
    private static Picker open() throws Exception {
        Picker picker = Robolectric.buildActivity(Picker.class).setup().get();
        MainLooper.idleUntil(() -> picker.gridFragement != null);
        return picker;
    }

    @Test
    public void showsAllPhotosFirstSwitchesBucketsByTheTitleAndHandsOnTheTappedPhoto() throws Exception {
        File camera = PickerPhotos.add("DCIM/Camera", "c1.jpg", 100);
        PickerPhotos.add("Pictures/Screenshots", "s1.jpg", 200);
        File newest = PickerPhotos.add("Pictures/Screenshots", "s2.jpg", 300);
        Picker picker = open();

        // All photos, newest first, behind the camera tile.
        GridView grid = PickerPhotos.grid(picker.gridFragement);
        // Three photos plus the camera tile give 4 items.
        assertEquals(4, grid.getAdapter().getCount());
        ImageView thumb = grid.getChildAt(1).findViewById(R.id.ps_item_img);
        // Waits until cell 1's thumbnail has been decoded into a BitmapDrawable before tapping it.
        MainLooper.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
        grid.getChildAt(1).performClick();
        assertEquals(Uri.fromFile(newest), picker.results.get(0));

        // The title opens the list of buckets: all photos, then the camera folder, then the others.
        picker.findViewById(R.id.top_title_layout).performClick();
        ListView list = picker.mListView;
        MainLooper.idleUntil(() -> list.getAdapter() != null);
        PickerPhotos.settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Three buckets in order: all photos, Camera, then Screenshots. Screenshots, at row 2,
        // shows its photo count as "(2)".
        assertEquals(3, list.getAdapter().getCount());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = picker.adapter.getBuckDisName(i);
        }
        assertEquals("All Photos|Camera|Screenshots", String.join("|", names));
        assertEquals("(2)", ((TextView) list.getChildAt(2).findViewById(R.id.info)).getText().toString());

        // Choosing row 1 hides the list as INVISIBLE and retitles the page "Camera". The grid
        // reloads with that bucket's one photo after the camera tile, giving 2 items.
        list.performItemClick(list.getChildAt(1), 1, 1);
        PickerPhotos.settle();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals("Camera", ((TextView) picker.findViewById(R.id.tx_title)).getText().toString());
        grid = PickerPhotos.grid(picker.gridFragement);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(1).performClick();
        // The second pick lands at index 1, after the first pick.
        assertEquals(Uri.fromFile(camera), picker.results.get(1));
    }

    @Test
    public void theCameraTileTakesAPhotoThatComesBackByItsPath() throws Exception {
        PickerPhotos.add("DCIM/Camera", "c1.jpg", 100);
        Picker picker = open();
        PickerPhotos.grid(picker.gridFragement).getChildAt(0).performClick();

        // The capture intent must grant write permission on an output Uri under this package's
        // ".fileprovider" authority, which is where the camera app writes.
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(picker.getPackageName() + ".fileprovider", output.getAuthority());
        // Writes the JPEG a camera would, then returns RESULT_OK with no data. The picker must
        // report a Uri whose path is CameraUtils.sCameraPath and whose file is not empty.
        PickerPhotos.takePhoto(output);
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        Uri photo = (Uri) picker.results.get(0);
        assertEquals(CameraUtils.sCameraPath, photo.getPath());
        assertTrue(new File(photo.getPath()).length() > 0);
    }

    @Test
    public void aShotNeverWrittenOrNoStorageEndsInTheirMessages() throws Exception {
        PickerPhotos.add("DCIM/Camera", "c1.jpg", 100);
        Picker picker = open();
        View cameraTile = PickerPhotos.grid(picker.gridFragement).getChildAt(0);
        cameraTile.performClick();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Returning RESULT_OK without anything written to the output adds the pic_not_exist
        // message as the first result.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(picker.getString(R.string.pic_not_exist), picker.results.get(0));

        // With storage removed, the next tap on the camera tile adds the sd_not_exist message as
        // the second result.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        cameraTile.performClick();
        assertEquals(picker.getString(R.string.sd_not_exist), picker.results.get(1));
    }

    @Test
    public void noImagesShowsNoPicture() throws Exception {
        // No photos are added, so the test does not wait for a grid; it idles until a toast
        // appears, which must read "No picture!".
        Picker picker = Robolectric.buildActivity(Picker.class).setup().get();
        MainLooper.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No picture!", ShadowToast.getTextOfLatestToast());
    }
}
