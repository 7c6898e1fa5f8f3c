/*
 * Takes one photo from the picker through ProcessActivityNew2 to AIResultActivity under
 * Robolectric. open builds the picker with a Comic effect, hands it a JPEG, and rebuilds the
 * ProcessActivity intent it starts as ProcessActivityNew2. toResult runs the AI job, idles past
 * the processing time and builds the result screen from the next started intent. The screen field
 * tells v, text, image, touch and back which activity to act on, so open and then toResult must
 * switch it before those helpers are used. tearDown resets RewardedAd.userClosesEarly, a static
 * that one test sets.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AiJobs.aiThread;
import static testsupport.AiJobs.photo;
import static testsupport.AiJobs.runJob;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.Gson;
import com.valvito.canshowing.uilib.bean.MenuBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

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

/** A photo through ProcessActivityNew2, started as the picker starts its photo, to the result screen AIResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProcessNew2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private AISinglePhotoSelectorActivity picker;
    private ProcessActivityNew2 process;
    private AIResultActivity result;
    private Activity screen;   // where v() looks

    @Before
    public void setUp() throws Exception {
        server = Servers.start();
        MediaStoreSetup.install();
    }

    @After
    public void tearDown() {
        server.stop();
        // Static, so it is reset after every test whatever value the test left.
        RewardedAd.userClosesEarly = false;
    }

    @Test
    public void getProcessesThePhotoAndTheResultScreenShowsTheServersImageAndComparesWithThePhoto() throws Exception {
        open(photo());
        assertEquals("Get", text(R.id.btn_enhance_watch_ad));
        assertEquals("Effect", text(R.id.empty_title));
        // Before processing, the screen shows the original photo, which is 64 pixels wide.
        Bitmap original = image(R.id.enhance_user_srcbitmap);
        assertEquals(64, original.getWidth());
        // Get starts processing; the native ad panel shows while the job runs.
        v(R.id.btn_enhance_watch_ad).performClick();
        idle(Duration.ZERO);
        assertTrue(v(R.id.fl_native).isShown());

        toResult();
        Bitmap out = image(R.id.enhance_src_or_result_bitmap);
        // The centre pixel has a luma under 100, which the test message puts down to the server's
        // dark edge in the returned image.
        assertTrue("the server's dark edge", luma(out.getPixel(out.getWidth() / 2, out.getHeight() / 2)) < 100);
        assertEquals("Effect", text(R.id.title_enhance_abandon));
        // Holding compare shows the very same original Bitmap object, and letting go brings back
        // the result object; assertSame checks identity, not pixels.
        touch(MotionEvent.ACTION_DOWN);
        assertSame(original, image(R.id.enhance_src_or_result_bitmap));
        touch(MotionEvent.ACTION_UP);
        assertSame(out, image(R.id.enhance_src_or_result_bitmap));
    }

    @Test
    public void aPhoneSizedPhotoOpensTheResultScreenWithAnIntentUnderTheBindersLimit() throws Exception {
        int[] pixels = new int[800 * 600];
        // An 800 by 600 picture, top half in one colour and bottom half in another.
        Arrays.fill(pixels, 0, pixels.length / 2, 0xFFF0E060);
        Arrays.fill(pixels, pixels.length / 2, pixels.length, 0xFF3050A0);
        open(Bitmap.createBitmap(pixels, 800, 600, Bitmap.Config.ARGB_8888));
        v(R.id.btn_enhance_watch_ad).performClick();
        idle(Duration.ZERO);
        // Writing the result intent to a Parcel measures what it would carry. It must stay under 1
        // << 20 bytes (1 MiB), and the result must still show at the full 800 pixel width.
        Parcel sent = Parcel.obtain();
        toResult().writeToParcel(sent, 0);
        assertTrue(sent.dataSize() + " bytes", sent.dataSize() < 1 << 20);
        assertEquals(800, image(R.id.enhance_src_or_result_bitmap).getWidth());
    }

    @Test
    public void backDuringProcessingAsksAndStoppingCancelsTheJob() throws Exception {
        open(photo());
        v(R.id.btn_enhance_watch_ad).performClick();
        idle(Duration.ZERO);
        // aiThread gives the job's HandlerThread; idling its looper once lets the job begin before
        // back is pressed.
        HandlerThread job = aiThread(process);
        shadowOf(job.getLooper()).idle();
        back();
        // The stop dialog names the effect.
        assertEquals("Are you sure to stop Comic ?", text(R.id.cancel_title));
        assertTrue(v(R.id.cancel_title).isShown());
        // Cancel closes the dialog and keeps processing, with the ad panel still shown.
        v(R.id.btn_enhance_processing_dialog_cancel).performClick();
        assertFalse(v(R.id.cancel_title).isShown());
        assertTrue(v(R.id.fl_native).isShown());

        back();
        // Confirming stops the job: the thread is joined for up to 5 s, and a cancel POST must
        // have reached the AI host.
        v(R.id.btn_enhance_processing_cancel_dialog_confirm).performClick();
        job.join(5000);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST ai.example/cancel/")));
        // After ten simulated seconds the screen is back at its Get button, and no activity was
        // started.
        idle(Duration.ofSeconds(10));
        assertFalse(v(R.id.fl_native).isShown());
        assertTrue(v(R.id.btn_enhance_watch_ad).isShown());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savingBehindTheRewardedAdSavesTheResultAndOpensShareButNotWhenTheAdIsClosedEarly() throws Exception {
        open(photo());
        v(R.id.btn_enhance_watch_ad).performClick();
        toResult();
        Bitmap out = image(R.id.enhance_src_or_result_bitmap);
        // The rewarded ad now closes before it finishes, so saving must show the not-finished tip,
        // start nothing and keep the result screen open.
        RewardedAd.userClosesEarly = true;
        v(R.id.btn_enhance_apply).performClick();
        watchAd();
        assertTrue(v(R.id.dialog_tips_error).isShown());
        assertEquals(app.getString(R.string.ad_not_finish_tip), text(R.id.txt_error_content));
        // peek leaves the queue as it is, so the share intent is still there for
        // getNextStartedActivity later.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(result.isFinishing());

        // The error tip hides by itself within three simulated seconds.
        idle(Duration.ofSeconds(3));
        assertFalse(v(R.id.dialog_tips_error).isShown());
        RewardedAd.userClosesEarly = false;
        v(R.id.btn_enhance_apply).performClick();
        watchAd();

        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent holds the saved file's content uri as a string; SaveToSD maps it back
        // to a file path.
        String path = SaveToSD.getFilePathFromContentUri(app, Uri.parse(share.getStringExtra("uri")));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/" + app.getString(R.string.app_name)).getPath(),
                new File(path).getParent());
        // A bounds-only decode reads the size without loading pixels. The first two bytes, FF D8,
        // are the JPEG start-of-image marker. The saved width matches the result bitmap.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        assertArrayEquals("a JPEG", new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), 2));
        assertEquals(out.getWidth(), o.outWidth);
        // A completed ad saves the picture, opens share and finishes the result screen.
        assertTrue(result.isFinishing());
    }

    @Test
    public void backOnTheResultAsksThenLeavingReturnsToTheMainMenu() throws Exception {
        // The main menu is started first, so its state after leaving can be checked.
        Activity main = AppLauncher.startMainMenu();
        open(photo());
        v(R.id.btn_enhance_watch_ad).performClick();
        toResult();
        // The first back opens the leave dialog; a second back closes it and stays on the result.
        back();
        assertTrue(v(R.id.btn_enhance_dialog_confirm).isShown());
        back();
        assertFalse(v(R.id.btn_enhance_dialog_confirm).isShown());
        assertFalse(result.isFinishing());

        // Confirming leave finishes the result screen and the picker below it, but not the main
        // menu.
        back();
        v(R.id.btn_enhance_dialog_confirm).performClick();
        assertTrue(result.isFinishing());
        assertTrue(picker.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void noFaceOffersReselectWhichReopensThePickerForTheSameEffect() throws Exception {
        Bitmap plain = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A plain grey picture with no face in it.
        plain.eraseColor(Color.GRAY);
        open(plain);
        v(R.id.btn_enhance_watch_ad).performClick();
        runJob(process);
        // Idles 6800 ms so the no-face outcome is on screen before it is checked.
        idle(Duration.ofMillis(6800));
        // On this outcome the same phtoseletor_gotit view serves as the Reselect button.
        assertEquals("Reselect", text(R.id.phtoseletor_gotit));
        v(R.id.phtoseletor_gotit).performClick();

        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(AISinglePhotoSelectorActivity.class.getName(), again.getComponent().getClassName());
        AIEffectBean effect = (AIEffectBean) again.getSerializableExtra("ai_material");
        assertEquals("Comic", effect.getName());
        // "1" comes from type:1 in the extraData that open gives the effect.
        assertEquals("1", effect.getAi_type());
        assertTrue(again.getBooleanExtra("reselect", false));
        // CLEAR_TOP sets the reopened picker to take the place of anything above an existing
        // picker in the task.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(process.isFinishing());
        // The reopened picker builds without finishing itself.
        assertFalse(Robolectric.buildActivity(AISinglePhotoSelectorActivity.class, again).setup().get().isFinishing());
    }

    /** The effect's picker, its photo picked, and its intent for the processing screen given to ProcessActivityNew2. */
    private void open(Bitmap photo) throws Exception {
        // The effect is given as JSON: a remote action whose extraData holds the AI settings as
        // key:value pairs separated by "|".
        MenuBean effect = new Gson().fromJson("{effectsName:'Comic',action:'remote',extraData:'type:1|request_area:1048576|output_scale:1|face_num:1'}", MenuBean.class);
        picker = Robolectric.buildActivity(AISinglePhotoSelectorActivity.class,
                new Intent(app, AISinglePhotoSelectorActivity.class).putExtra("effect", effect)).setup().get();
        File file = new File(app.getExternalFilesDir(null), "photo.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Calls the picker's end-of-selection method directly, with a file uri, instead of tapping
        // the grid.
        picker.onSelectPictureFinish(Uri.fromFile(file));
        Intent intent;
        // Skips any other started activities until the ProcessActivity intent; if none was
        // started, the loop ends on a null intent with an exception.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!ProcessActivity.class.getName().equals(intent.getComponent().getClassName()));
        // The same intent, aimed at ProcessActivityNew2 instead, keeps the picker's extras.
        process = Robolectric.buildActivity(ProcessActivityNew2.class, intent.setClass(app, ProcessActivityNew2.class)).setup().get();
        screen = process;
        MainLooper.idleUntil(() -> v(R.id.btn_enhance_watch_ad) != null);
        // Idles a second, then drains every activity started so far, so later
        // getNextStartedActivity calls see only what each test causes.
        idle(Duration.ofSeconds(1));
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    /** After Get: the job, the minimum time, then the result screen from the intent ProcessActivityNew2 sent. */
    private Intent toResult() throws Exception {
        runJob(process);
        // Six simulated seconds cover the wait before ProcessActivityNew2 starts the result screen
        // and finishes itself.
        idle(Duration.ofSeconds(6));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AIResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(process.isFinishing());
        result = Robolectric.buildActivity(AIResultActivity.class, next).setup().get();
        screen = result;
        return next;
    }

    /** Runs the clock while the rewarded ad loads and shows, and the result is saved, on threads of their own. */
    private void watchAd() throws InterruptedException {
        // At most 300 rounds of 5 ms real sleep and 100 ms simulated time (1.5 s real, 30 s
        // simulated). The loop stops as soon as the error tip shows or any activity has been
        // started. The real sleep gives the ad and save threads time to run.
        for (int i = 0; i < 300 && result.findViewById(R.id.dialog_tips_error).getVisibility() != View.VISIBLE
                && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(5);
            idle(Duration.ofMillis(100));
        }
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private View v(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private Bitmap image(int id) {
        return ((BitmapDrawable) ((ImageView) v(id)).getDrawable()).getBitmap();
    }

    private void touch(int action) {
        // A touch at (10, 10) on the compare button, with both event times 0.
        v(R.id.btn_compare).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private void back() {
        // Calls onKeyDown directly, so the screen's own back handling runs.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static int luma(int c) {
        // Integer weights 0.299, 0.587 and 0.114 for red, green and blue: white gives 255 and
        // black gives 0.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }
}
