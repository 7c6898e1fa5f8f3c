/*
 * Drives the app from a tap on a main-menu effect to ProcessActivity under Robolectric. setUp
 * starts the servers, installs the media store, writes one camera JPEG, adds its row and opens the
 * main menu. Each test then taps an effect by its label. Permission requests appear as started
 * activities: answerPermissions takes the next one and replies by hand. openPicker builds the
 * picker from the next started intent and waits for its fragment grid, where child 0 is the camera
 * tile and child 1 the one photo. Both helpers consume the next started activity, so anything
 * started before them must already have been taken.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import testsupport.AppLauncher;
import testsupport.MainLooper;
import testsupport.MediaStoreSetup;
import testsupport.Servers;

/** A tap on an effect of the main menu: permissions, the picker for that effect, a photo, ProcessActivity. */
@RunWith(RobolectricTestRunner.class)
public class EffectPickTest {
    /**
     * The exact order every full request is expected to have: both storage permissions, then the
     * camera. The camera tile's own request is checked against the same three.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Activity main;
    /**
     * The JPEG that setUp registers in the media store; the picked photo's uri must equal this
     * file's uri.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        server = Servers.start();
        // Done before the insert below, which goes through the content resolver to the media
        // store's image table.
        MediaStoreSetup.install();
        // FileProvider keeps each authority's folders for the process; this test's storage is new.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/me.jpg");
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 bitmap saved at quality 90; the test checks only the photo's uri, never
            // its pixels.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, photo.getPath());
        row.put(MediaStore.MediaColumns.DATE_ADDED, 100);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Started last, after storage and the media row are ready.
        main = AppLauncher.startMainMenu();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEffectTapAsksThePermissionsOpensItsPickerWithTipsAndAPhotoGoesToProcessActivity() throws Exception {
        // item returns the list item that holds the "Comic" label rather than the label itself, so
        // the click goes to the whole item.
        item(main.getWindow().getDecorView(), "Comic").performClick();
        // With nothing granted yet, the tap asks for all three permissions in one request;
        // granting them all lets the picker start.
        Intent asked = answerPermissions(main, true);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        AISinglePhotoSelectorActivity picker = openPicker();
        View tips = picker.findViewById(R.id.phtoseletor_gotit);
        // Tips show on this first open of an effect with faces, and one tap on them hides them.
        assertEquals(true, tips.isShown());
        tips.performClick();
        assertEquals(false, tips.isShown());

        // Child 0 is the camera tile, so child 1 is the only photo in the media store.
        grid(picker).getChildAt(1).performClick();
        Intent process = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), process.getComponent().getClassName());
        // The intent carries a file uri built from the media row's DATA path, not a content uri.
        assertEquals(Uri.fromFile(photo), process.getParcelableExtra("uri"));
        AIEffectBean effect = (AIEffectBean) process.getSerializableExtra("ai_material");
        assertEquals("Comic", effect.getName());
        assertEquals("comic", effect.getAi_type());
        assertEquals(1048576, effect.getAi_request_area());
        assertEquals(1, effect.getAi_output_scale());
        assertEquals(1, effect.getAi_face_num());
        assertArrayEquals(new String[]{"http://ai.example/"}, effect.getAi_url());
        assertEquals("http://config.example/img/effect_comic.png", effect.getIcon());
    }

    @Test
    public void theTipsShowOnlyTheFirstTimeAndOnlyForAnEffectWithFaces() throws Exception {
        // Granted up front, so no permission request is started and the next started activity is
        // the picker.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Each row is an effect label and whether its tips should show: Comic shows them the first
        // time but not the second, and Enhance never shows them even on its first open.
        for (String[] open : new String[][]{{"Comic", "true"}, {"Comic", "false"}, {"Enhance", "false"}}) {
            item(main.getWindow().getDecorView(), open[0]).performClick();
            AppLauncher.idle(0);
            View tips = openPicker().findViewById(R.id.phtoseletor_gotit);
            // A null tips view counts as not shown; the effect label is the failure message.
            assertEquals(open[0], Boolean.parseBoolean(open[1]), tips != null && tips.isShown());
        }
    }

    @Test
    public void theCameraAsksForItsPermissionFirst() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        item(main.getWindow().getDecorView(), "Enhance").performClick();
        AppLauncher.idle(0);
        AISinglePhotoSelectorActivity picker = openPicker();
        // Camera is denied only after the picker is open, so the camera tile's own check is what
        // asks again.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        View cameraTile = grid(picker).getChildAt(0);

        cameraTile.performClick();
        // A denial of the request leaves nothing started, not even the capture intent.
        answerPermissions(picker, false);
        assertNull(shadowOf(app).getNextStartedActivity());

        cameraTile.performClick();
        // The second tap asks again, for all three permissions and not only the camera; granting
        // them starts the image-capture intent for a result from the picker.
        Intent asked = answerPermissions(picker, true);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(picker).getNextStartedActivityForResult().intent.getAction());
    }

    /** The picker the main menu started last, with its photo grid up. */
    private AISinglePhotoSelectorActivity openPicker() throws Exception {
        // Takes the next started activity, so permission requests must already have been answered
        // or made unnecessary by granting.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AISinglePhotoSelectorActivity.class.getName(), intent.getComponent().getClassName());
        AISinglePhotoSelectorActivity picker = Robolectric.buildActivity(AISinglePhotoSelectorActivity.class, intent).setup().get();
        // The grid exists only once the picker's fragment has been added, so this polls until grid
        // no longer returns null.
        MainLooper.idleUntil(() -> grid(picker) != null);
        return picker;
    }

    /** The picker's photo grid once laid out (the camera tile first), or null while the scan runs. */
    private static GridView grid(AISinglePhotoSelectorActivity picker) {
        // Each poll moves the main looper a simulated second, which lets posted work, such as
        // adding the fragment, run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Fragment> fragments = picker.getSupportFragmentManager().getFragments();
        // The first fragment's root view is cast to a GridView; the cast fails if that root is
        // some other view.
        return fragments.isEmpty() ? null : (GridView) fragments.get(0).getView();
    }

    /** The main menu's item (its RecyclerView child) showing text. */
    private static View item(View v, String text) {
        // Only an exact match counts, so a label with an extra trailing space would not be found.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        // Depth-first search. On the way back up, the nearest ancestor whose parent is a
        // RecyclerView replaces the text view, and upper levels pass it on unchanged. If no such
        // ancestor exists, the text view itself is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = item(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return v.getParent() instanceof RecyclerView ? v : found;
            }
        }
        return null;
    }

    /** Answers the system's permission request, granting all or none; returns the request. */
    private Intent answerPermissions(Activity activity, boolean grant) throws InterruptedException {
        AppLauncher.idle(0);
        Intent ask = shadowOf(app).getNextStartedActivity();
        // Replies with exactly the names that were asked, so the results line up with whatever the
        // code requested.
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (grant) {
            // Granting in the shadow application makes later permission checks pass; the result
            // intent below only reports the answer.
            shadowOf(app).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The reply arrives as the result of the request intent, the form an Activity's permission
        // request takes, so the activity's onRequestPermissionsResult runs.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        AppLauncher.idle(0);
        return ask;
    }
}
