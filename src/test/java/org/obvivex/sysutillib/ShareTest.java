/*
 * Checks, under Robolectric, the intents that the library's share helpers start from one template
 * activity. Each intent is taken from the shadow activity's queue of started activities and
 * compared field by field: action, package, MIME type, stream URI, text and read-URI grant.
 * Named-app helpers must address one package, and any-app helpers must wrap a send intent in a
 * chooser. A bitmap must be saved to the media store before it is shared, and a missing app must
 * end in a toast.
 */
package org.obvivex.sysutillib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.sysutillib.activity.FragmentActivityTemplate;
import org.obvivex.sysutillib.bitmap.output.share.ShareToApp;
import org.obvivex.sysutillib.bitmap.output.share.ShareToEmail;
import org.obvivex.sysutillib.bitmap.output.share.ShareToFacebook;
import org.obvivex.sysutillib.bitmap.output.share.ShareToInstagram;
import org.obvivex.sysutillib.bitmap.output.share.ShareToNoTagApp;
import org.obvivex.sysutillib.bitmap.output.share.ShareToQQ;
import org.obvivex.sysutillib.bitmap.output.share.ShareToQzone;
import org.obvivex.sysutillib.bitmap.output.share.ShareToTwitter;
import org.obvivex.sysutillib.bitmap.output.share.ShareToWeibo;
import org.obvivex.sysutillib.bitmap.output.share.ShareToWhatsApp;
import org.obvivex.sysutillib.packages.OtherAppPackages;
import org.obvivex.sysutillib.share.ShareOtherApp;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainLooper;
import testsupport.MediaStoreSetup;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Activity activity = Robolectric.buildActivity(FragmentActivityTemplate.class).setup().get();
    private final Uri image = Uri.parse("content://media/external/images/media/7");

    /**
     * Pops the next intent the activity started, or null when none is queued, so each call sees
     * the shares one by one in order.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null pkg means the intent must name no package, and a null text means EXTRA_TEXT was not
     * put or was null.
     */
    private void assertImageSend(Intent intent, String pkg, String text) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(pkg, intent.getPackage());
        assertEquals("image/*", intent.getType());
        assertEquals(image, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
        // Masks out the one flag bit, so other flags set beside it don't matter; without this
        // grant the receiving app could not read the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void eachNamedAppGetsTheImageUri() {
        // As ShareActivity shares to Facebook and Twitter.
        ShareToFacebook.shareImageFromUri(activity, null, image);
        assertImageSend(started(), "com.facebook.katana", null);
        ShareToApp.shareImageFromUri(activity, OtherAppPackages.twitterPackage, "shareTwitter", null, image);
        assertImageSend(started(), "com.twitter.android", null);

        ShareToTwitter.shareImageFromUri(activity, "Toon", image);
        assertImageSend(started(), "com.twitter.android", "Toon");
        ShareToWhatsApp.shareImageFromUri(activity, null, image);
        assertImageSend(started(), "com.whatsapp", null);
        ShareToQQ.shareImageFromUri(activity, null, image);
        assertImageSend(started(), "com.tencent.mobileqq", null);
        ShareToQzone.shareImageFromUri(activity, null, image);
        assertImageSend(started(), "com.qzone", null);
        ShareToWeibo.shareImageFromUri(activity, null, image);
        assertImageSend(started(), "com.sina.weibo", null);
        ShareToEmail.shareImageFromUri(activity, null, image);
        assertImageSend(started(), "com.android.email", null);
        // An empty text is passed but null is expected, so an empty string must not be put as
        // EXTRA_TEXT.
        ShareToInstagram.shareImageFromUri(activity, "", image, false);
        assertImageSend(started(), "com.instagram.android", null);
    }

    @Test
    public void anyAppIsOfferedThroughTheChooser() {
        ShareToNoTagApp.shareImageFromUri(activity, image);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The inner send intent must carry no package, which leaves the choice of app to the
        // chooser.
        assertImageSend((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), null, null);
    }

    @Test
    public void aBitmapIsSavedFirstAndTheSavedImageShared() throws Exception {
        // Mounts external storage with free space and registers a test media provider under
        // MediaStore.AUTHORITY before the bitmap is saved.
        MediaStoreSetup.install();
        ShareToFacebook.shareImage(activity, "Toon", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        final Intent[] sent = new Intent[1];
        // The share intent arrives only after the save finishes off the main thread, so the main
        // looper is idled until one is started, for up to 10 s; the one-element array lets the
        // lambda hand the intent out.
        MainLooper.idleUntil(() -> (sent[0] = started()) != null);

        Uri saved = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must be the newly saved media-store entry, not one given by the caller.
        assertEquals(MediaStore.AUTHORITY, saved.getAuthority());
        assertEquals("com.facebook.katana", sent[0].getPackage());
        assertEquals("Toon", sent[0].getStringExtra(Intent.EXTRA_TEXT));
        // Decoding a width of 8 from the saved entry shows that the 8x8 bitmap's pixels were
        // written, not just a row inserted.
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            assertEquals(8, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void aMissingAppOnlyShowsAToast() {
        // With resolution checked, starting an intent that no installed activity handles fails
        // with ActivityNotFoundException.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShareToWhatsApp.shareImageFromUri(activity, null, image);
        // Nothing may be recorded as started; the helper must catch the failure and show the
        // no-app text.
        assertNull(started());
        assertEquals(activity.getString(R.string.sysutil_no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSharesTheAppTextWithAnyApp() {
        // As HomeSettingActivity calls it.
        ShareOtherApp.toOtherApp(activity, null, "Cartoon Face", "download it https://play.google.com/store/apps/details?id=x");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Cartoon Face", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("download it https://play.google.com/store/apps/details?id=x", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
