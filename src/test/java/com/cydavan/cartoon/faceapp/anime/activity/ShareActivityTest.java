/*
 * Checks ShareActivity as ProcessActivity opens it, given a saved picture's Uri string and
 * isFromAIBox. The tests cover the preview and its zoom overlay, the share row and its intents,
 * home and back, the native ad, a missing Uri and the rating prompt. setUp saves a 40x30 picture
 * through SaveToSD and waits for its Uri. It also resets the share-page visit count and puts the
 * shared remote map in as the remote config defaults. The rating tests put keys into that map,
 * pass it in again and open the screen repeatedly through prompts. prompts records, visit by
 * visit, whether a new rating dialog came up, so each expected list reads in visit order.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.rate.RateUtil;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miribex.face.rate.dialog.LibRate2RateDialog;
import com.miribex.face.rate.dialog.LibRate2StarDialogLottie;
import com.miribex.levelad.LevelAdLocalJsonManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.sysutillib.bitmap.output.save.SaveDIR;
import org.obvivex.sysutillib.bitmap.output.save.SaveDoneListener;
import org.obvivex.sysutillib.bitmap.output.save.SaveToSD;
import org.obvivex.sysutillib.sysutillib.PreferencesUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;
import testsupport.AppLauncher;
import testsupport.MainLooper;
import testsupport.MediaStoreSetup;
import testsupport.Servers;

/** The share screen as ProcessActivity opens it: the saved picture's Uri as a string. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the rating tests and passed to setDefaultsAsync again after each change.
     */
    private final Map<String, Object> remote = new HashMap<>();
    private Uri saved;

    @Before
    public void setUp() throws Exception {
        MediaStoreSetup.install();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        // The static visit count is set back to 0 before each test so visits are counted from the
        // first open.
        RateUtil.SHARE_PAGE_SHOW_TIME = 0;
        // As ProcessActivity.saveAndShare saves the result.
        SaveToSD.saveImage(app, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), SaveDIR.PICTURES,
                app.getString(R.string.app_name), Bitmap.CompressFormat.JPEG, new SaveDoneListener() {
                    public void onSaveDone(Uri fileUri) { saved = fileUri; }
                    public void onSavingException(Exception e) { throw new AssertionError(e); }
                });
        // Saving reports back through the listener, so the looper runs until the Uri arrives.
        MainLooper.idleUntil(() -> saved != null);
    }

    private ShareActivity open() {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("uri", saved.toString()).putExtra("isFromAIBox", true);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Runs the work posted while the screen was set up, such as loading the preview.
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void thePreviewShowsATapZoomsItInTheOverlayATapOrBackClosesIt() {
        ShareActivity share = open();
        ImageView preview = share.findViewById(R.id.iv_preview);
        assertEquals(40, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        View overlay = share.findViewById(R.id.fl_picshow);
        ImageView zoomed = share.findViewById(R.id.iv_picshow);
        // The overlay starts GONE; a tap on it hides it as INVISIBLE, while back hides it as GONE.
        assertEquals(View.GONE, overlay.getVisibility());

        preview.performClick();
        idleFor(1000);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(40, ((BitmapDrawable) zoomed.getDrawable()).getBitmap().getWidth());
        overlay.performClick();
        idleFor(1000);
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        preview.performClick();
        // With the overlay open, back returns true and closes only the overlay, and the screen
        // stays.
        assertTrue(share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(share.isFinishing());
    }

    @Test
    public void eachShareItemSendsTheImageToItsAppOrToAnyApp() {
        ShareActivity share = open();
        // Pairs of item view and target package; a null package means the item lets the user pick
        // any app.
        Object[][] items = {{R.id.ly_instagram, "com.instagram.android"}, {R.id.ly_facebook, "com.facebook.katana"},
                {R.id.ly_twitter, "com.twitter.android"}, {R.id.ly_email, null}, {R.id.ly_more, null}};
        for (Object[] item : items) {
            share.findViewById((Integer) item[0]).performClick();
            Intent send = shadowOf(share).getNextStartedActivity();
            // Items without a package go through a chooser, whose EXTRA_INTENT holds the send
            // intent.
            if (item[1] == null) {
                assertEquals(Intent.ACTION_CHOOSER, send.getAction());
                send = send.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(item[1], send.getPackage());
            // Every send carries the saved picture's Uri as its stream.
            assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void theShareRowScrollsSidewaysFromTheFirstItemToTheLast() {
        ShareActivity share = open();
        // The row of items sits inside a HorizontalScrollView, its direct parent.
        HorizontalScrollView row = (HorizontalScrollView) share.findViewById(R.id.share_op).getParent();
        View more = share.findViewById(R.id.ly_more);
        assertEquals(0, share.findViewById(R.id.ly_instagram).getLeft());
        assertTrue(more.getRight() > row.getWidth());
        row.fullScroll(View.FOCUS_RIGHT);
        idleFor(1000);
        // The furthest scroll is the last item's right edge minus the visible width.
        assertEquals(more.getRight() - row.getWidth(), row.getScrollX());
    }

    @Test
    public void homeAndBackReturnToTheMainMenu() throws Exception {
        // A server is needed here only because the main menu has to start.
        StubServer server = Servers.start();
        try {
            Activity main = AppLauncher.startMainMenu();
            ShareActivity share = open();
            share.findViewById(R.id.ly_home).performClick();
            assertTrue(share.isFinishing());

            share = open();
            // Back returns true and still finishes the screen, while the main menu stays open.
            assertTrue(share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(share.isFinishing());
            assertFalse(main.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theNativeAdFillsItsContainer() throws Exception {
        // Waits for the local ad config before the screen is opened, so the native ad can load.
        MainLooper.idleUntil(() -> LevelAdLocalJsonManager.getInstance().getLocalJsonAd() != null);
        ViewGroup container = open().findViewById(R.id.ly_nativead_container);
        // Each check moves the looper on 20 ms until the ad view lands in the container.
        MainLooper.idleUntil(() -> {
            idleFor(20);
            return container.getChildCount() > 0;
        });
        assertTrue(container.getChildAt(0) instanceof NativeAdView);
        assertEquals("Blank ad", ((TextView) container.getChildAt(0).findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void aMissingUriClosesTheScreen() {
        // With no uri extra the screen closes itself and shows no dialog.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class)).setup().get();
        assertTrue(share.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Opens the share screen once per entry; true where the rating prompt came up. */
    private List<Boolean> prompts(int opens) {
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < opens; i++) {
            // Counted before each open, so only a dialog shown by that visit counts.
            int before = ShadowDialog.getShownDialogs().size();
            open();
            shown.add(ShadowDialog.getShownDialogs().size() > before);
            if (shown.get(i)) {
                // Any dialog that came up must be the rating dialog.
                assertTrue(ShadowDialog.getLatestDialog() instanceof LibRate2RateDialog);
            }
        }
        return shown;
    }

    private static List<Boolean> list(Boolean... values) {
        return Arrays.asList(values);
    }

    @Test
    public void withTheDefaultsTheFirstShareAsksThenEveryOtherUpToThreeADay() {
        // With the defaults, visits 1, 3 and 5 prompt; visit 7 would be a fourth prompt that day
        // and is refused.
        assertEquals(list(true, false, true, false, true, false, false), prompts(7));
        // A day after the first count the daily limit starts again, and the skipped visits count.
        PreferencesUtil.save(app, RateUtil.RATE_PRE_NAME, RateUtil.LAST_SHOW_TIME, "" + (System.currentTimeMillis() - 25 * 3600_000L));
        // After the last show time is moved back 25 hours (90,000,000 ms), the next visit prompts
        // and the one after it does not.
        assertEquals(list(true, false), prompts(2));
    }

    @Test
    public void remoteValuesSetTheVisitToStartAtTheGapAndTheLimits() {
        remote.put(RateUtil.RATE_SHAREPAGE_SHOWTIME, "2");
        remote.put(RateUtil.RATE_SHOW_INTERVAL, "0");
        remote.put(RateUtil.RATE_MAX_TIMES_PER_USER, "3");
        remote.put(RateUtil.RATE_MAX_TIMES_PER_DAY, "-1");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        // Trace: visit 1 is before the start visit of 2; visits 2, 3 and 4 prompt with no gap;
        // visit 5 is refused once three prompts have been shown, the per-user value.
        assertEquals(list(false, true, true, true, false), prompts(5));
    }

    @Test
    public void remoteValuesThatLeaveOutThisPageOrPhoneKeepThePromptAway() {
        // Each pair alone must keep the prompt away on this page: prompts switched off, position
        // 1, an Android version list with this SDK, a device list with this model.
        String[][] values = {{RateUtil.SHOW_RATE, "0"}, {RateUtil.RATE_POSITION, "1"},
                {RateUtil.RATE_ANDROID_VERSION, "21," + Build.VERSION.SDK_INT}, {RateUtil.RATE_DEVICE, "Pixel," + Build.MODEL}};
        for (String[] value : values) {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(value[0], value[1]));
            // The key is the assert message, naming the value that failed.
            assertEquals(value[0], list(false), prompts(1));
        }
        // Position 2 lets the prompt show on the share page.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(RateUtil.RATE_POSITION, "2"));
        assertEquals(list(true), prompts(1));
    }

    @Test
    public void onTheHomePageThePromptComesForBothPagesButNotForTheShareOnlyPosition() {
        remote.put(RateUtil.RATE_SHOW_INTERVAL, "0");
        // Opened only to have an activity for the dialogs; RateUtil(true) below asks on behalf of
        // the home page.
        ShareActivity share = open();
        for (String position : new String[]{"0", "2"}) {
            remote.put(RateUtil.RATE_POSITION, position);
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
            int before = ShadowDialog.getShownDialogs().size();
            new RateUtil(true).showRateDialog(share);
            // Position 0 must bring the prompt on the home page and position 2 must not; the
            // position string is the assert message.
            assertEquals(position, "0".equals(position), ShadowDialog.getShownDialogs().size() > before);
        }
    }

    @Test
    public void aRatingGivenStopsLaterPrompts() {
        remote.put(RateUtil.RATE_SHOW_INTERVAL, "0");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        ShareActivity share = open();
        // The positive button leads on to the star dialog.
        ShadowDialog.getLatestDialog().findViewById(com.miribex.face.rate.R.id.btn_positive).performClick();
        Dialog star = ShadowDialog.getLatestDialog();
        assertTrue(star instanceof LibRate2StarDialogLottie);
        // Three seconds of looper time before the star is touched.
        idleFor(3000);
        View five = star.findViewById(com.miribex.face.rate.R.id.start5_gray);
        // A down and an up at (0, 0) act as a tap on the fifth star.
        five.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        five.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        star.findViewById(com.miribex.face.rate.R.id.btn_rate).performClick();
        // Rating opens the market page for this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(share).getNextStartedActivity().getDataString());

        // After a rating has been given, neither of the next two visits prompts.
        assertEquals(list(false, false), prompts(2));
    }
}
