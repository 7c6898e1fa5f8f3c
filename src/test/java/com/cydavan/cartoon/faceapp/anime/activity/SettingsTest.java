/*
 * Opens HomeSettingActivity by tapping the main menu's right header icon and checks its rows: the
 * version shown, the feedback mail, the share chooser, the privacy page and back. It also checks
 * the hidden switch where quick taps on the version row turn on toasts in five ad managers. These
 * managers are got through their getInstance lookups, and their private isShowToast flag is read
 * and cleared by reflection. tearDown clears the flag so that a later test starts with toasts off.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cydavan.cartoon.faceapp.anime.R;
import com.miribex.levelad.bannerad.PicsJoinBannerAdManager;
import com.miribex.levelad.intad.PicsJoinIntAdManager;
import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.miribex.levelad.rewardad.RewardAdManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import testsupport.AppLauncher;
import testsupport.Servers;

/** The settings screen, opened from the main menu's header icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Started for each test so the main menu can open; stopped in tearDown.
     */
    private StubServer server;
    private HomeSettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        server = Servers.start();
        Activity main = AppLauncher.startMainMenu();
        main.findViewById(com.valvito.canshowing.uilib.R.id.iv_header_right).performClick();
        // Lets the click's posted work run before the started intent is read.
        AppLauncher.idle(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeSettingActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the header click started, so it gets the extras the main menu set.
        settings = Robolectric.buildActivity(HomeSettingActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        for (Object manager : adManagers()) {
            toastField(manager).setBoolean(manager, false);   // the managers outlive this test
        }
    }

    @Test
    public void backFeedbackShareVersionAndPrivacy() {
        assertEquals("1.0.1.13", ((TextView) settings.findViewById(R.id.tv_app_version)).getText().toString());

        settings.findViewById(R.id.rl_feedback).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@cartoonface.example", mail.getDataString());
        assertEquals("for Cartoon Face", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body starts with the app name line and the version line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App Name: Cartoon Face android\nApp Version:1.0.1.13\n"));

        settings.findViewById(R.id.rl_share).performClick();
        // The share row starts a chooser; its EXTRA_INTENT holds the wrapped send intent checked
        // below.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store listing id of this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.cydavan.cartoon.faceapp.anime"));

        settings.findViewById(R.id.rl_provacy).performClick();
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://policy.example/PrivacyPolicy/", policy.getDataString());

        settings.findViewById(R.id.iv_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void tenQuickTapsOnTheVersionSwitchOnTheAdToastsAlsoAfterAPause() throws Exception {
        // Three taps, then a pause of over a second before the next nine.
        tapVersion(3);
        Thread.sleep(1100);
        tapVersion(9);
        // Twelve taps in all leave every flag off, so the three before the pause do not count
        // towards the ten.
        for (Object manager : adManagers()) {
            assertFalse(toastField(manager).getBoolean(manager));
        }
        // The tenth tap after the pause switches every manager's flag on.
        tapVersion(1);
        assertEquals("ad toast switch on", ShadowToast.getTextOfLatestToast());
        for (Object manager : adManagers()) {
            // The manager's class name is the assert message, naming the one that failed.
            assertTrue(manager.getClass().getSimpleName(), toastField(manager).getBoolean(manager));
        }
    }

    private void tapVersion(int times) {
        for (int i = 0; i < times; i++) {
            settings.findViewById(R.id.rl_version).performClick();
        }
    }

    private static Object[] adManagers() {
        // One reward, one interstitial, one banner and two native managers, each looked up by its
        // placement name.
        return new Object[]{RewardAdManager.getInstance("ai_reward"), PicsJoinIntAdManager.getInstace("base_intad"),
                PicsJoinBannerAdManager.getInstance("editor_banner"),
                BoxNatvieAdManager.getInstance(RuntimeEnvironment.getApplication(), "share_native"),
                BoxNatvieAdManager.getInstance(RuntimeEnvironment.getApplication(), "ai_native")};
    }

    private static Field toastField(Object manager) throws NoSuchFieldException {
        // getDeclaredField looks only at the runtime class itself, so the flag has to be declared
        // there and not inherited.
        Field f = manager.getClass().getDeclaredField("isShowToast");
        f.setAccessible(true);
        return f;
    }
}
