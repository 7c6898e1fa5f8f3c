/*
 * Drives the multi-photo picker in a Robolectric activity over three media-store photos. It checks
 * what a user sees: the chosen count in the middle text, each cell's selection mark, the
 * chosen-photo bar, the big preview, toasts, and the list handed to onSelectPicturesFinish. setUp
 * registers the photos before the activity is built, waits on the main looper until the grid
 * fragment exists, then lays out its grid, which every test reads cells from. Cell 0 is the camera
 * tile, so photos start at cell 1, newest first by dateAdded (300, then 200, then 100).
 */
package org.obvivex.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class MultiPhotoSelectorActivityTest {

    /** An app's side of the picker. */
    public static class Picker extends MultiPhotoSelectorActivity {
        /**
         * Holds the list the picker passes on confirm; it stays null until onSelectPicturesFinish
         * runs.
         */
        List<Uri> chosen;

        @Override
        public void onSelectPicturesFinish(List<Uri> uriList) {
            chosen = uriList;
        }
    }

    private Picker picker;
    private GridView grid;
    private File newest;
    private File older;

    @Before
    public void setUp() throws Exception {
        PickerPhotos.install();
        PickerPhotos.add("DCIM/Camera", "c1.jpg", 100);
        older = PickerPhotos.add("Pictures/Screenshots", "s1.jpg", 200);
        newest = PickerPhotos.add("Pictures/Screenshots", "s2.jpg", 300);
        picker = Robolectric.buildActivity(Picker.class).setup().get();
        // Building the activity does not by itself leave gridFragement set, so the main looper is
        // idled until it is; only then can its grid be laid out and read.
        MainLooper.idleUntil(() -> picker.gridFragement != null);
        grid = PickerPhotos.grid(picker.gridFragement);
    }

    private String count() {
        return ((TextView) picker.findViewById(R.id.tx_middle)).getText().toString();
    }

    /**
     * Visibility of a cell's selection mark: VISIBLE when that photo is chosen, INVISIBLE when
     * not.
     */
    private int mark(int cell) {
        return grid.getChildAt(cell).findViewById(R.id.imgSelectView).getVisibility();
    }

    @Test
    public void choosesUpToTheMaximumRemovesFromTheBarAndHandsOnTheRest() {
        // With a maximum of 2 and style "1", the count starts at "0/2". Picking cells 1 and 2
        // fills it, leaves cell 3 unmarked and shows the style-1 next button.
        picker.setMaxPickPhotos(2);
        picker.setConfigStyle("1", false);
        assertEquals("0/2", count());
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        assertEquals("2/2", count());
        assertEquals(View.VISIBLE, mark(1));
        assertEquals(View.INVISIBLE, mark(3));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btOK_1).getVisibility());

        // A third pick past the maximum is refused with a toast naming the limit, and the count
        // stays at 2/2.
        grid.getChildAt(3).performClick();
        assertEquals("You can select up to 2 photos", ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", count());

        // The first in the bar is the newest photo: a tap there removes it.
        ((LinearLayout) picker.findViewById(R.id.photoChooseList)).getChildAt(0).performClick();
        // Removing the newest photo from the bar unmarks cell 1 but keeps cell 2, so the count
        // drops from 2/2 to 1/2.
        assertEquals("1/2", count());
        assertEquals(View.INVISIBLE, mark(1));
        assertEquals(View.VISIBLE, mark(2));

        // Confirming hands on a one-element list holding only the remaining photo, cell 2, which
        // must be the older screenshot (dateAdded 200).
        picker.findViewById(R.id.btOK_1).performClick();
        ImageMediaItem left = (ImageMediaItem) grid.getAdapter().getItem(2);
        assertEquals(older.getPath(), left.getData());
        assertEquals(Collections.singletonList(left.getImgUri()), picker.chosen);
    }

    @Test
    public void aLongPressOpensTheBigPreviewAndATapClosesIt() {
        // A long press shows the album preview and a hint toast. Cell 1 holds the newest photo
        // (dateAdded 300), and tapping the preview hides it as GONE, not INVISIBLE.
        grid.getChildAt(1).performLongClick();
        View preview = picker.findViewById(R.id.album_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("Click the picture return to the album", ShadowToast.getTextOfLatestToast());
        assertEquals(newest.getPath(), ((ImageMediaItem) grid.getAdapter().getItem(1)).getData());
        preview.performClick();
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void choosingWithoutPageStyleRemoveAllAndEachStylesNextButton() {
        // No page style set: the first choice used to throw on a switch over null.
        grid.getChildAt(1).performClick();
        // Without setMaxPickPhotos the limit shows as 9.
        assertEquals("1/9", count());
        // Remove-all clears the choice, so confirming with nothing chosen never calls
        // onSelectPicturesFinish and chosen stays null.
        picker.findViewById(R.id.bt_remove).performClick();
        assertEquals("0/9", count());
        assertEquals(View.INVISIBLE, mark(1));
        picker.findViewById(R.id.btOK_1).performClick();
        assertNull(picker.chosen);

        // Style n, from 1 to 3, must show its own next button btOK_n, found at index n - 1 of this
        // array.
        int[] next = {R.id.btOK_1, R.id.btOK_2, R.id.btOK_3};
        for (int style = 1; style <= 3; style++) {
            picker.setConfigStyle(String.valueOf(style), true);
            assertEquals(View.VISIBLE, picker.findViewById(next[style - 1]).getVisibility());
        }
    }

    @Test
    public void theCameraWithoutStorageSaysSo() {
        // It used to say "picture does not exist" whatever the fault.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With external storage removed, tapping the camera tile in cell 0 must toast the
        // storage-missing string and no other message.
        grid.getChildAt(0).performClick();
        assertEquals(picker.getString(R.string.sd_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
