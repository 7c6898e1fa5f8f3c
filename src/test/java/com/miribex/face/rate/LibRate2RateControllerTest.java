/*
 * Runs the two-step rating flow in a Robolectric activity. An ask dialog comes first; on the
 * positive answer a star dialog follows, whose choice opens the store page for five stars or a
 * feedback mail for fewer. Each test seeds the ask and star counters in shared preferences, drives
 * the dialogs by clicks and raw touch events, and runs the main looper so posted work completes.
 * Results are read three ways: view states and drawable resource ids through shadows, started
 * intents from the activity shadow, and analytics events parsed back from the files the Flurry
 * agent writes. Chosen ratings land in mRatings.
 */
package com.miribex.face.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.flurry.android.FlurryAgent;
import com.miribex.face.rate.dialog.LibRate2RateDialog;
import com.miribex.face.rate.dialog.LibRate2StarDialogLottie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rating flow as the app runs it: LibRate2RateController from an Activity. */
@RunWith(RobolectricTestRunner.class)
public class LibRate2RateControllerTest {

    /**
     * This is the feedback address handed to the controller; the mail test expects it back as the
     * SENDTO intent's data.
     */
    private static final String EMAIL = "mailto:feedback@example.com";
    /**
     * Static, so setUp builds the Flurry agent only for the first test that finds this false.
     */
    private static boolean sFlurryStarted;

    private AppCompatActivity mActivity;
    /**
     * Each rating passed to the showRateDialog listener is appended here. Flows that end without a
     * rating must leave it empty.
     */
    private final List<Integer> mRatings = new ArrayList<>();

    @Before
    public void setUp() {
        // Robolectric's setup() takes the activity through create, start and resume, so dialogs
        // can be shown on it.
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        if (!sFlurryStarted) {
            // the app starts the agent itself; events are recorded only after that
            new FlurryAgent.Builder().withCaptureUncaughtExceptions(false).build(mActivity.getApplication(), "rate-test");
            sFlurryStarted = true;
        }
    }

    private void showRateDialog() {
        // A fresh controller is built per call. idle() runs pending main-looper work, so the
        // dialog is up before the caller inspects it.
        new LibRate2RateController(mActivity, "Cartoon Face", EMAIL).showRateDialog(mRatings::add);
        idle();
    }

    /** Answers "Nice!" with the star dialog counter seeded to starTimes, waits until the stars take taps. */
    private Dialog openStarDialog(int starTimes) {
        // The star counter is raised when the star dialog shows, so the seed sets the number in
        // its events. For example, 30 gives rate_pop_31.
        LibRate2SharedPreUtil.saveInt(mActivity, "face_rate", "rate_star_times", starTimes);
        showRateDialog();
        // btn_positive is the "Nice!" answer. Clicking it replaces the ask dialog with the star
        // dialog, which becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Dialog star = ShadowDialog.getLatestDialog();
        assertTrue(star instanceof LibRate2StarDialogLottie);
        // idleFor advances the main looper clock by three seconds, running any message posted with
        // a delay up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return star;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Dialog dialog, int starId) {
        View star = dialog.findViewById(starId);
        // A DOWN and UP pair with zero times and coordinates. The press test shows that DOWN alone
        // only highlights a star, so both events are needed to choose one.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static int drawableOf(Dialog dialog, int imageId) {
        // Compares resource ids rather than pixels; the shadow records which drawable resource the
        // image was created from.
        return shadowOf(((ImageView) dialog.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Dialog dialog, int textId) {
        return ((TextView) dialog.findViewById(textId)).getText().toString();
    }

    /**
     * Index i holds the view of star i+1, the order assertLit counts in.
     */
    private static final int[] STARS = {R.id.start1_gray, R.id.start2_gray, R.id.start3_gray, R.id.start4_gray, R.id.start5_gray};

    private static void assertLit(Dialog dialog, int lit) {
        for (int i = 0; i < 5; i++) {
            // Stars 1 to lit must be yellow and the rest grey. For example, lit 3 expects yellow
            // for stars 1 to 3 and grey for 4 and 5.
            assertEquals("star " + (i + 1), i < lit ? R.drawable.lib2_face_rate_rate_star_yellow
                    : R.drawable.lib2_face_rate_rate_star_grey, drawableOf(dialog, STARS[i]));
        }
    }

    // Flurry 12.13.0 writes each event as a JSON frame under files/.fstreaming of the context it was started
    // with (kept by com.flurry.sdk.b), name and parameters in Base64.
    private static final Pattern EVENT = Pattern.compile(
            "\"fl\\.event\\.name\":\"([^\"]*)\"[^{}]*\"fl\\.event\\.user\\.parameters\":\\{\"([^\"]*)\":\"([^\"]*)\"\\}");

    /**
     * Gathers every file below .fstreaming in the files directory that b.a() gives. Each file is
     * read as ISO-8859-1, so any byte maps to one char and nothing fails to decode. The three
     * groups of each EVENT match are Base64-decoded into "name key=value".
     */
    private static List<String> flurryEvents() throws Exception {
        List<String> events = new ArrayList<>();
        List<File> files = new ArrayList<>();
        collect(new File(com.flurry.sdk.b.a().getFilesDir(), ".fstreaming"), files);
        for (File f : files) {
            Matcher m = EVENT.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
            // A file can hold several frames, so every match is taken, not only the first.
            while (m.find()) {
                events.add(decode(m.group(1)) + " " + decode(m.group(2)) + "=" + decode(m.group(3)));
            }
        }
        return events;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        // listFiles gives null for a plain file, a missing path or an I/O error. Only an existing
        // plain file is kept, so a missing .fstreaming yields no events.
        if (children == null) {
            if (dir.isFile()) out.add(dir);
            return;
        }
        for (File child : children) collect(child, out);
    }

    private static String decode(String jsonBase64) {
        // JSON may escape '/' as '\/', and '/' belongs to the Base64 alphabet, so the escape is
        // undone before decoding.
        return new String(Base64.getDecoder().decode(jsonBase64.replace("\\/", "/")), StandardCharsets.UTF_8);
    }

    /** Waits for the agent's worker thread to record each event ("Rate_2.0 key=value"). */
    private static void assertFlurry(String... expected) throws Exception {
        for (String event : expected) {
            // Each expected event gets its own ten-second budget, and the files are re-read on
            // every poll.
            long end = System.currentTimeMillis() + 10000;
            while (!flurryEvents().contains("Rate_2.0 " + event) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // On failure, the message lists every event that was found.
            assertTrue(event + " in " + flurryEvents(), flurryEvents().contains("Rate_2.0 " + event));
        }
    }

    @Test
    public void askDialogNotReallyAndCancelEndTheFlow() throws Exception {
        // Seeded to 40, so this show counts as the 41st. The counter is saved and every event name
        // carries 41.
        LibRate2SharedPreUtil.saveInt(mActivity, "face_rate", "rate_ask_times", 40);
        showRateDialog();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof LibRate2RateDialog);
        assertTrue(ask.isShowing());
        assertEquals(41, LibRate2SharedPreUtil.getInt(mActivity, "face_rate", "rate_ask_times"));

        // btn_negative is the "not really" answer. It only closes the ask dialog; the latest
        // dialog staying the same shows that no star dialog opened.
        ask.findViewById(R.id.btn_negative).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == ask);

        showRateDialog();
        Dialog again = ShadowDialog.getLatestDialog();
        // Cancelling is the other way out. It ends the flow the same way and counts as show 42.
        again.cancel();
        idle();
        assertFalse(again.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == again);
        assertEquals(42, LibRate2SharedPreUtil.getInt(mActivity, "face_rate", "rate_ask_times"));
        assertFlurry("ask_rate_41=ask_show_41", "ask_rate_41=ask_not really_41",
                "ask_rate_42=ask_show_42", "ask_rate_42=ask_cancel_42");
        // Neither exit passes a rating to the listener.
        assertTrue(mRatings.isEmpty());
    }

    @Test
    public void niceOpensStarDialogWithNoStarChosen() throws Exception {
        LibRate2SharedPreUtil.saveInt(mActivity, "face_rate", "rate_ask_times", 10);
        Dialog star = openStarDialog(20);
        // Index 0 is the ask dialog, the first one shown in this test, and it must be closed once
        // the star dialog is up.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertTrue(star.isShowing());
        assertEquals(21, LibRate2SharedPreUtil.getInt(mActivity, "face_rate", "rate_star_times"));
        // Ask counter 10 gives 11 on the nice event; star counter 20 gives 21 on the star dialog's
        // show event.
        assertFlurry("ask_rate_11=ask_nice_11", "rate_pop_21=ask_show_21");

        assertEquals(View.GONE, star.findViewById(R.id.icon_emoji).getVisibility());
        assertEquals(View.GONE, star.findViewById(R.id.txt_title_info).getVisibility());
        assertEquals(mActivity.getString(R.string.lib2_face_rate_rate_star0_info), text(star, R.id.txt_detail_info));
        // The rate button sits at 0.3 alpha while no star is chosen, and goes to 1 once one is.
        assertEquals(0.3f, star.findViewById(R.id.btn_rate).getAlpha(), 0f);
        // the intro animation is loaded on Lottie's worker thread and played, then the grey stars take its place
        LottieAnimationView intro = star.findViewById(R.id.lottie_view);
        // Sleeping lets Lottie's worker finish and idling delivers its result to the main thread,
        // for ten seconds at most.
        for (long end = System.currentTimeMillis() + 10000; intro.getComposition() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(intro.getComposition());
        // After playing, the animation view is hidden but keeps its space, and the grey star row
        // shows with no star lit.
        assertEquals(View.INVISIBLE, star.findViewById(R.id.lottie_view).getVisibility());
        assertEquals(View.VISIBLE, star.findViewById(R.id.gray_star_list).getVisibility());
        assertLit(star, 0);
    }

    @Test
    public void tappingStarsLightsThemAndChangesTheTexts() {
        Dialog star = openStarDialog(0);
        Button rate = star.findViewById(R.id.btn_rate);

        // Star 3 lights stars 1 to 3 and brings the three-star emoji and the title shared by one
        // to three stars.
        tap(star, R.id.start3_gray);
        assertLit(star, 3);
        assertEquals(R.drawable.lib2_face_rate_emoji_3star, drawableOf(star, R.id.icon_emoji));
        assertEquals(View.VISIBLE, star.findViewById(R.id.icon_emoji).getVisibility());
        assertEquals(mActivity.getString(R.string.lib2_face_rate_rate_star1_2_3_title), text(star, R.id.txt_title_info));
        assertEquals(mActivity.getString(R.string.lib2_face_rate_rate_star_btn_txt), rate.getText().toString());
        assertEquals(1f, rate.getAlpha(), 0f);

        // Going from 3 to 5 switches the title and button text to the five-star ones.
        tap(star, R.id.start5_gray);
        assertLit(star, 5);
        assertEquals(R.drawable.lib2_face_rate_emoji_5star, drawableOf(star, R.id.icon_emoji));
        assertEquals(mActivity.getString(R.string.lib2_face_rate_rate_star5_title), text(star, R.id.txt_title_info));
        assertEquals(mActivity.getString(R.string.lib2_face_rate_rate_star5_btn_txt), rate.getText().toString());

        // Lowering the choice to 2 turns stars 3 to 5 grey again.
        tap(star, R.id.start2_gray);
        assertLit(star, 2);
        assertEquals(R.drawable.lib2_face_rate_emoji_2star, drawableOf(star, R.id.icon_emoji));
    }

    @Test
    public void tappingTheHighestLitStarAgainTakesItBack() {
        Dialog star = openStarDialog(0);
        // A second tap on the highest lit star lowers the rating by one, so 4 becomes 3.
        tap(star, R.id.start4_gray);
        tap(star, R.id.start4_gray);
        assertLit(star, 3);
        assertEquals(R.drawable.lib2_face_rate_emoji_3star, drawableOf(star, R.id.icon_emoji));

        // The same rule at the bottom: star 1 twice leaves 0 lit, which hides the emoji and dims
        // the button again.
        tap(star, R.id.start1_gray);
        tap(star, R.id.start1_gray);
        assertLit(star, 0);
        assertEquals(View.GONE, star.findViewById(R.id.icon_emoji).getVisibility());
        assertEquals(0.3f, star.findViewById(R.id.btn_rate).getAlpha(), 0f);
    }

    @Test
    public void pressingAnUnlitStarHighlightsItUntilRelease() {
        Dialog star = openStarDialog(0);
        // Only ACTION_DOWN is sent, so the pressed unlit star shows the light drawable while star
        // 1 stays grey, because nothing is chosen yet.
        star.findViewById(R.id.start2_gray).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(R.drawable.lib2_face_rate_rate_star_light, drawableOf(star, R.id.start2_gray));
        assertEquals(R.drawable.lib2_face_rate_rate_star_grey, drawableOf(star, R.id.start1_gray));
    }

    @Test
    public void fiveStarsOpenTheStorePage() throws Exception {
        Dialog star = openStarDialog(30);
        tap(star, R.id.start5_gray);
        // With five stars, the rate button starts a VIEW intent on the market details page for
        // this package, reports 5 and closes the dialog.
        star.findViewById(R.id.btn_rate).performClick();
        idle();

        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + mActivity.getPackageName(), store.getDataString());
        assertEquals(1, mRatings.size());
        assertEquals(5, (int) mRatings.get(0));
        assertFalse(star.isShowing());
        assertFlurry("rate_pop_31=5_rate_31");
    }

    @Test
    public void fewerStarsOpenTheFeedbackMail() throws Exception {
        Dialog star = openStarDialog(50);
        tap(star, R.id.start4_gray);
        // With four stars, it starts a SENDTO mail to the given address. The subject is "for "
        // plus the app name passed in, and the body contains the app version.
        star.findViewById(R.id.btn_rate).performClick();
        idle();

        Intent mail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(EMAIL, mail.getDataString());
        assertEquals("for Cartoon Face", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version:1.0.1.13"));
        assertEquals(4, (int) mRatings.get(0));
        assertFalse(star.isShowing());
        assertFlurry("rate_pop_51=4_rate_51");
    }

    @Test
    public void rateWithoutStarDoesNothingAndCancelReportsNoRating() throws Exception {
        Dialog star = openStarDialog(60);
        // With no star chosen, the click keeps the dialog open and starts nothing.
        star.findViewById(R.id.btn_rate).performClick();
        idle();
        assertTrue(star.isShowing());
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        tap(star, R.id.start2_gray);
        // Cancelling after picking two stars logs 2_cancel, but starts no activity and reports no
        // rating.
        star.cancel();
        idle();
        assertFalse(star.isShowing());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertTrue(mRatings.isEmpty());
        assertFlurry("rate_pop_61=2_cancel_61");
        // The cancel must not also be recorded as a rating of 2.
        assertFalse(flurryEvents().contains("Rate_2.0 rate_pop_61=2_rate_61"));
    }
}
