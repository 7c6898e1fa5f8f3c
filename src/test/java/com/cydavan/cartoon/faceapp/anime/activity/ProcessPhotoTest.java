/*
 * Drives one photo from the effect picker into ProcessActivity under Robolectric, with a
 * StubServer answering the network calls, and checks each stage the user sees. These stages are
 * the preview with its Get button, the no-network, busy and no-face outcomes, the timed processing
 * page with its native ad, and the result with compare and feedback. They also cover leaving
 * through the interstitial, and saving behind a rewarded ad before the share screen opens. Every
 * test starts with open, which writes the photo into the camera folder and adds it to the media
 * store, builds the picker with a remote effect and clicks the photo's grid cell. open then builds
 * ProcessActivity from the intent the picker started. The fields main, picker and process keep the
 * three activities so tests can check which ones finish. The tests move the main looper on
 * themselves through idle, waitFor and MainLooper.idleUntil.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AiJobs.aiThread;
import static testsupport.AiJobs.field;
import static testsupport.AiJobs.photo;
import static testsupport.AiJobs.runJob;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydavan.cartoon.faceapp.anime.R;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.Gson;
import com.miribex.levelad.intad.PicsJoinIntAdManager;
import com.valvito.canshowing.uilib.bean.MenuBean;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.sysutillib.bitmap.output.save.SaveToSD;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import testsupport.AppLauncher;
import testsupport.MainLooper;
import testsupport.MediaStoreSetup;
import testsupport.Servers;

/** A photo through ProcessActivity, started as the picker starts it: preview, AI processing, result, leaving, saving. */
@RunWith(RobolectricTestRunner.class)
public class ProcessPhotoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh before each test and stopped after it; one test stops it early so the AI host
     * cannot be reached.
     */
    private StubServer server;
    private Activity main;
    private AISinglePhotoSelectorActivity picker;
    private ProcessActivity process;

    @Before
    public void setUp() throws Exception {
        server = Servers.start();
        MediaStoreSetup.install();
        // Both storage permissions are granted before any activity is built, so the picker and the
        // save step run with storage access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Kept so the leaving test can check that the main menu is still open at the end.
        main = AppLauncher.startMainMenu();
    }

    @After
    public void tearDown() {
        server.stop();
        // The flag is static and outlives a test, so it is reset here; otherwise a later test's
        // rewarded ad would also close early.
        RewardedAd.userClosesEarly = false;
    }

    @Test
    public void thePhotoShowsWithGetAndWithoutANetworkNothingIsSent() throws Exception {
        open("comic", photo());
        // The preview keeps the picked photo's 64-pixel width; Get and Effect are the button text
        // and title before any processing.
        Bitmap shown = ((BitmapDrawable) ((ImageView) v(R.id.enhance_user_srcbitmap)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals("Get", text(R.id.btn_enhance_watch_ad));
        assertEquals("Effect", text(R.id.empty_title));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the mobile and the Wi-Fi entries leaves no connection, so the click must
        // show the tip instead of the processing page and send nothing to the AI host.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        v(R.id.btn_enhance_watch_ad).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(v(R.id.picshow_tips_error).isShown());
        assertEquals(app.getString(R.string.no_network_tip), text(R.id.picshow_txt_error));
        assertFalse(v(R.id.fl_native).isShown());
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("ai.example")));
    }

    @Test
    public void getShowsTheProcessingPageForTheMinimumTimeThenTheServersImage() throws Exception {
        open("comic", photo());
        long start = SystemClock.uptimeMillis();
        v(R.id.btn_enhance_watch_ad).performClick();
        // The native ad landing in the processing page's container shows that the page is up.
        waitFor(() -> ((ViewGroup) v(R.id.fl_native)).getChildCount() > 0);
        assertTrue(v(R.id.fl_native).isShown());

        runJob(process);
        // Example: if the job returns 2000 ms after the click, early is true, so the processing
        // page must still show and apply must be hidden; after the 6 s idle both must have
        // switched either way.
        boolean early = SystemClock.uptimeMillis() - start < 6000;   // the job ended before the minimum time
        assertEquals(early, v(R.id.fl_native).isShown());
        assertEquals(!early, v(R.id.btn_enhance_apply).isShown());
        idle(Duration.ofSeconds(6));
        assertFalse(v(R.id.fl_native).isShown());
        assertTrue(v(R.id.btn_enhance_apply).isShown());
        Bitmap result = resultShown();
        assertEquals(64, result.getWidth());
        // (32, 24) is the centre of the 64x48 result, and luma ranges 0 to 255.
        assertTrue("the server's dark edge", luma(result.getPixel(32, 24)) < 100);
        // Exactly one process POST, so the click reached the server once and was not repeated.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST ai.example/process")).count());
    }

    @Test
    public void backDuringProcessingAsksAndStoppingCancelsTheJob() throws Exception {
        open("comic", photo());
        v(R.id.btn_enhance_watch_ad).performClick();
        // Idling for zero runs the click's posted work; idling the AI thread's looper then runs
        // what is queued there, so the job is under way before back is pressed.
        idle(Duration.ZERO);
        HandlerThread job = aiThread(process);
        shadowOf(job.getLooper()).idle();
        back();
        assertTrue(v(R.id.cancel_title).isShown());
        assertEquals("Are you sure to stop Comic ?", text(R.id.cancel_title));
        // Cancel in the stop dialog closes it and keeps processing.
        v(R.id.btn_enhance_processing_dialog_cancel).performClick();
        assertFalse(v(R.id.cancel_title).isShown());
        assertTrue(v(R.id.fl_native).isShown());

        back();
        v(R.id.btn_enhance_processing_cancel_dialog_confirm).performClick();
        // Waits up to 5 s for the job thread to end after the confirm; by then the server must
        // have received a cancel POST.
        job.join(5000);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST ai.example/cancel/")));
        // Ten seconds covers any delayed page switch; the screen must be back at the preview with
        // Get, not at the result.
        idle(Duration.ofSeconds(10));
        assertFalse(v(R.id.fl_native).isShown());
        assertFalse(v(R.id.btn_enhance_apply).isShown());
        assertTrue(v(R.id.btn_enhance_watch_ad).isShown());
    }

    @Test
    public void anUnreachableServerShowsNoNetworkAndRetry() throws Exception {
        open("comic", photo());
        // With the server stopped before the click, the upload cannot connect.
        server.stop();
        v(R.id.btn_enhance_watch_ad).performClick();
        runJob(process);
        idle(Duration.ofSeconds(6));
        assertFalse(v(R.id.fl_native).isShown());
        assertEquals(app.getString(R.string.no_network_tip), tip());
        assertEquals("Retry", text(R.id.btn_enhance_watch_ad));
        // The tip hides itself within three more seconds.
        idle(Duration.ofSeconds(3));
        assertNull(tip());
    }

    @Test
    public void theUploadIsScaledToTheRequestAreaAndARefusalShowsTheBusyTip() throws Exception {
        // One-slot array, so the route lambda can hand the decoded upload back to the test.
        BufferedImage[] upload = new BufferedImage[1];
        server.route("ai.example", "/process", r -> {
            upload[0] = ImageIO.read(new ByteArrayInputStream(r.body));
            return StubServer.Response.json("{\"result\":1005}");
        });
        // A request area of 1024 instead of the default 1048576, so the 64x48 photo has to shrink.
        open("comic", photo(), 1024);
        v(R.id.btn_enhance_watch_ad).performClick();
        runJob(process);
        idle(Duration.ofSeconds(6));
        assertEquals(app.getString(R.string.server_busy_tip), tip());
        assertEquals("Retry", text(R.id.btn_enhance_watch_ad));
        // Worked example: 64 * 48 / 1024 = 3, sqrt(3) + 0.01 = 1.742, so the scale is about 0.574
        // and the expected upload is 37 x 28 after rounding.
        double scale = 1 / (Math.sqrt(64 * 48 / 1024.0) + 0.01);
        assertEquals(Math.round(64 * scale), upload[0].getWidth());
        assertEquals(Math.round(48 * scale), upload[0].getHeight());
    }

    @Test
    public void noFaceOffersToReselectWhichReturnsToThePicker() throws Exception {
        // A flat grey picture with no face in it.
        Bitmap plain = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.GRAY);
        open("comic", plain);
        v(R.id.btn_enhance_watch_ad).performClick();
        runJob(process);
        idle(Duration.ofSeconds(6));
        // Reselect is not there yet at 6 s but shows by 6.8 s.
        assertFalse(v(R.id.phtoseletor_gotit).isShown());
        idle(Duration.ofMillis(800));
        assertTrue(v(R.id.phtoseletor_gotit).isShown());
        assertEquals("Reselect", text(R.id.phtoseletor_gotit));
        v(R.id.phtoseletor_gotit).performClick();
        // Reselect closes only the process screen, which leaves the user on the picker.
        assertTrue(process.isFinishing());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void compareShowsTheOriginalWhileHeldAndTheFeedbackPanelClosesOnAnAnswer() throws Exception {
        toResult();
        Bitmap result = resultShown();
        Bitmap original = ((BitmapDrawable) ((ImageView) v(R.id.enhance_user_srcbitmap)).getDrawable()).getBitmap();
        // Holding compare puts the original bitmap itself in the result view (assertSame), and
        // releasing puts the result back.
        touch(MotionEvent.ACTION_DOWN);
        assertSame(original, resultShown());
        touch(MotionEvent.ACTION_UP);
        assertSame(result, resultShown());

        // Both answers are tried in turn, so the panel has to open again after it closed on an
        // answer.
        for (int answer : new int[]{R.id.enhance_feedback_amazing, R.id.enhance_feedback_bad}) {
            v(R.id.txt_doyoulike).performClick();
            assertTrue(v(R.id.dialog_enhance_feedback1).isShown());
            v(answer).performClick();
            idle(Duration.ofSeconds(1));
            assertFalse(v(R.id.dialog_enhance_feedback1).isShown());
        }
    }

    @Test
    public void leavingAsksFirstThenShowsTheInterstitialAndReturnsToTheMainMenu() throws Exception {
        toResult();
        back();
        // Back on the result asks to leave instead of finishing at once.
        assertTrue(v(R.id.btn_enhance_dialog_confirm).isShown());
        v(R.id.btn_enhance_dialog_cancel).performClick();
        assertFalse(v(R.id.btn_enhance_dialog_confirm).isShown());
        assertTrue(v(R.id.btn_enhance_apply).isShown());

        v(R.id.btn_enhance_abandon).performClick();
        assertTrue(v(R.id.btn_enhance_dialog_confirm).isShown());
        PicsJoinIntAdManager intAd = PicsJoinIntAdManager.getInstace("base_intad");
        // field reads the private isLoaded by reflection; the preloaded interstitial must be used
        // up by the confirm.
        assertEquals(true, field(intAd, "isLoaded"));
        v(R.id.btn_enhance_dialog_confirm).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(false, field(intAd, "isLoaded"));
        assertTrue(process.isFinishing());
        // Confirming closes both the process screen and the picker, and the main menu stays.
        assertTrue(picker.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void watchingTheRewardedAdSavesTheResultAndOpensShare() throws Exception {
        toResult();
        Bitmap result = resultShown();
        v(R.id.btn_enhance_apply).performClick();
        assertTrue(v(R.id.watch_ad_btn).isShown());
        // The save dialog previews the very bitmap shown as the result.
        assertSame(result, ((BitmapDrawable) ((ImageView) v(R.id.iv_result_bmp_preview)).getDrawable()).getBitmap());
        v(R.id.watch_ad_btn).performClick();
        // The rewarded flow works on other threads, so the looper is stepped repeatedly until a
        // start is queued.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries the saved Uri as a string, which is turned back into a file
        // path here.
        String path = SaveToSD.getFilePathFromContentUri(app, Uri.parse(share.getStringExtra("uri")));
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/"
                + app.getString(R.string.app_name)).getPath(), new File(path).getParent());
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        // The first two bytes, read big-endian, must be 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        assertEquals(result.getWidth(), ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
        assertTrue(process.isFinishing());
        // ShareActivity accepts this intent and stays open.
        assertFalse(Robolectric.buildActivity(ShareActivity.class, share).setup().get().isFinishing());
    }

    @Test
    public void closingTheAdBeforeItsRewardSavesNothing() throws Exception {
        toResult();
        // Rows are counted first, so an early-closed ad can be shown to add no image.
        int rows = images();
        RewardedAd.userClosesEarly = true;
        v(R.id.btn_enhance_apply).performClick();
        v(R.id.watch_ad_btn).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.ad_not_finish_tip), tip());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(rows, images());
        assertFalse(process.isFinishing());
    }

    /** The effect's picker, its photo picked, and the ProcessActivity it starts, up to the preview. */
    private void open(String type, Bitmap photo) throws Exception {
        // 1048576 is 1024 x 1024.
        open(type, photo, 1048576);
    }

    private void open(String type, Bitmap photo, int area) throws Exception {
        // The same camera-folder file is overwritten on every open.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/me.jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The row points at the file path, so the picker's media query can find the photo.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Gson's fromJson reads this unquoted-key, single-quoted form; extraData joins type,
        // request area, output scale and face count with '|'.
        MenuBean effect = new Gson().fromJson("{effectsName:'Comic',action:'remote',extraData:'type:" + type
                + "|request_area:" + area + "|output_scale:1|face_num:1'}", MenuBean.class);
        picker = Robolectric.buildActivity(AISinglePhotoSelectorActivity.class,
                new Intent(app, AISinglePhotoSelectorActivity.class).putExtra("effect", effect)).setup().get();
        // Each check first moves the looper on a second; at least two cells are needed because the
        // cell at index 1 is clicked.
        MainLooper.idleUntil(() -> {
            idle(Duration.ofSeconds(1));
            List<Fragment> grid = picker.getSupportFragmentManager().getFragments();
            return !grid.isEmpty() && ((GridView) grid.get(0).getView()).getChildCount() > 1;
        });
        ((GridView) picker.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(1).performClick();
        // ProcessActivity is built from the intent the picker started, so it gets the extras the
        // picker set.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), intent.getComponent().getClassName());
        process = Robolectric.buildActivity(ProcessActivity.class, intent).setup().get();
        // Waits for the Get button, then gives the preview one more second to load.
        MainLooper.idleUntil(() -> v(R.id.btn_enhance_watch_ad) != null);
        idle(Duration.ofSeconds(1));
    }

    private int images() {
        return app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount();
    }

    private void toResult() throws Exception {
        open("comic", photo());
        v(R.id.btn_enhance_watch_ad).performClick();
        runJob(process);
        idle(Duration.ofSeconds(6));
        // The apply button showing marks the result page.
        assertTrue(v(R.id.btn_enhance_apply).isShown());
    }

    /** Runs the main looper 50 ms at a time, letting the ad layer's threads work, until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each sleeping 10 ms of real time and running 50 ms of looper time:
        // about 3 s real and 15 s simulated before the final assert.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle(Duration d) {
        // Runs every main-looper task due within d of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private View v(int id) {
        return process.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** The activity's error tip while it shows, else null. */
    private String tip() {
        // Returning null lets tests assert that the tip has gone.
        return v(R.id.dialog_tips_error).isShown() ? text(R.id.txt_error_content) : null;
    }

    private Bitmap resultShown() {
        return ((BitmapDrawable) ((ImageView) v(R.id.enhance_src_or_result_bitmap)).getDrawable()).getBitmap();
    }

    private void touch(int action) {
        // The event lands at (10, 10) inside the compare button, with down and event times of 0.
        v(R.id.btn_compare).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private void back() {
        // Calls onKeyDown directly, so the activity's own back handling runs.
        process.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static int luma(int c) {
        // Weights of 0.299, 0.587 and 0.114 scaled by 1000: white gives 255 and black gives 0.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }
}
