/*
 * Runs HomeActivity on its own under Robolectric, against the test servers. setUp clears
 * OnlineAIMaterialManager's static dataWrapper so that no test sees groups held in memory by an
 * earlier one. Each activity built is kept in started, and tearDown winds it down before stopping
 * the server. start waits until no thread named AINetJsonCache is alive, so the groups request or
 * the cache read has ended before any assertion. The groups are cached in the ai_net_json_cache
 * preferences, with their time under URL plus "#time"; two tests rely on this cache to count
 * server requests across starts.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.online.OnlineAIMaterialManager;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import testsupport.AppLauncher;
import testsupport.MainLooper;
import testsupport.MediaStoreSetup;
import testsupport.Servers;

/** HomeActivity started on its own: the effect groups from the materials server, the error view, cards and settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The groups endpoint. The cache stores its time under this URL plus "#time", and the
     * server-error test routes this URL's path, starting at "/Material".
     */
    private static final String URL = "https://s1.materials-host.example/Material_library/public/index.php/V2/Toonlab/getGroupAI";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built, by start or by openPicker, so that tearDown can pause, stop and
     * destroy each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Field instance = OnlineAIMaterialManager.class.getDeclaredField("dataWrapper");   // one per process, as in the app
        instance.setAccessible(true);
        // Setting the static field to null drops any groups a previous test left in the same
        // process.
        instance.set(null, null);
        server = Servers.start();
    }

    @After
    public void tearDown() {
        // Each activity is wound down before the server stops, so none of them outlives its test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void showsATabPerGroupOverPagesOfItsCardsThenReadsTheCacheWithinADay() throws Exception {
        HomeActivity home = start();
        TabLayout tabs = home.findViewById(R.id.cut_tab_top);
        // Three tabs in the server's group order, with the first one selected at start.
        assertEquals(Arrays.asList("Anime", "Sketch", "Comic"), Arrays.asList(tabText(tabs, 0), tabText(tabs, 1), tabText(tabs, 2)));
        assertHighlighted(tabs, 0, true);
        assertHighlighted(tabs, 1, false);
        assertEquals(View.GONE, home.findViewById(R.id.ly_network_error).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar_home_net).getVisibility());
        List<RecyclerView> pages = pages(home);
        // One page per group, holding that group's cards: 2, 1 and 3.
        assertEquals(3, pages.size());
        assertEquals(2, pages.get(0).getAdapter().getItemCount());
        assertEquals(1, pages.get(1).getAdapter().getItemCount());
        assertEquals(3, pages.get(2).getAdapter().getItemCount());
        View card = pages.get(0).getChildAt(0);
        // The title is the effect's name, "Anime Face" as the card test shows, with "# " in front.
        assertEquals("# Anime Face", ((TextView) card.findViewById(R.id.ai_title)).getText().toString());
        assertEquals("Turn a face into an anime drawing", ((TextView) card.findViewById(R.id.tv_item_desc)).getText().toString());

        // Selecting tab 2 moves the pager to page 2 and moves the highlight from tab 0 to tab 2.
        tabs.getTabAt(2).select();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.cut_home_pager)).getCurrentItem());
        assertHighlighted(tabs, 2, true);
        assertHighlighted(tabs, 0, false);

        // Only one POST so far. With the server stopped, a second start still shows Comic, so its
        // groups came from the cache the first start wrote.
        assertEquals(1, groupRequests());
        server.stop();
        HomeActivity again = start();
        assertEquals("Comic", tabText(again.findViewById(R.id.cut_tab_top), 2));
    }

    @Test
    public void asksTheServerAgainOnceTheCachedGroupsAreADayOld() throws Exception {
        start();
        // Moves the cached time back by a day and a minute (86400000 ms is 24 hours); commit
        // writes it at once, so the next start already sees the cache as stale.
        app.getSharedPreferences("ai_net_json_cache", Context.MODE_PRIVATE).edit()
                .putLong(URL + "#time", System.currentTimeMillis() - 86400000L - 60000L).commit();
        start();
        assertEquals(2, groupRequests());
    }

    @Test
    public void aServerErrorWithTheNetworkUpShowsTryAgain() throws Exception {
        // Every request to the groups path gets a 500 with an empty body while the network stays
        // up.
        server.route("s1.materials-host.example", URL.substring(URL.indexOf("/Material")), r -> new StubServer.Response(500, "text/plain", new byte[0]));
        HomeActivity home = start();
        assertTrue(home.findViewById(R.id.btn_click_try_again).isShown());
        // The error leaves no tabs, only the try-again view.
        assertEquals(0, ((TabLayout) home.findViewById(R.id.cut_tab_top)).getTabCount());
    }

    @Test
    public void withoutNetworkShowsTryAgainWhichLoadsTheGroupsOnceTheNetworkIsBack() throws Exception {
        server.stop();
        // Server stopped, and the mobile network reported as disconnected with no Wi-Fi.
        network(false);
        HomeActivity home = start();
        View tryAgain = home.findViewById(R.id.btn_click_try_again);
        assertTrue(tryAgain.isShown());
        assertEquals(0, ((TabLayout) home.findViewById(R.id.cut_tab_top)).getTabCount());

        // While still offline, try again only shows a toast and keeps the error view.
        tryAgain.performClick();
        assertEquals("please check your network!", ShadowToast.getTextOfLatestToast());
        assertTrue(tryAgain.isShown());

        network(true);
        // A new server is put into the field, so tearDown stops this one.
        server = Servers.start();
        tryAgain.performClick();
        // The progress bar appears at once on the click, before the request is answered.
        assertTrue(home.findViewById(R.id.progress_bar_home_net).isShown());
        TabLayout tabs = home.findViewById(R.id.cut_tab_top);
        MainLooper.idleUntil(() -> tabs.getTabCount() == 3);
        assertFalse(tryAgain.isShown());
        assertFalse(home.findViewById(R.id.progress_bar_home_net).isShown());
    }

    @Test
    public void aCardTapAsksForStorageThenOpensThePickerForItsEffectWithTipsTheFirstTime() throws Exception {
        // The media store holds no photos, so the picker's scan ends in its "No picture!" toast,
        // which openPicker waits for.
        MediaStoreSetup.install();
        HomeActivity home = start();
        // The card's use button asks for the two storage permissions only, without the camera, and
        // starts nothing else until they are answered.
        pages(home).get(0).getChildAt(0).findViewById(R.id.btn_home_card_use).performClick();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Arrays.asList(storage), Arrays.asList(ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(storage);
        // Grants in the shadow, then delivers the result to HomeActivity, which then starts the
        // picker.
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("Anime Face", ((AIEffectBean) open.getSerializableExtra("ai_material")).getName());
        assertTrue(tipsShown(openPicker(open)));

        // The card's icon opens the picker too. No permission request comes first, because storage
        // is already granted. The tips stay hidden on this second open of the same effect.
        pages(home).get(0).getChildAt(0).findViewById(R.id.ai_icon_image).performClick();
        AISinglePhotoSelectorActivity again = openPicker(shadowOf(app).getNextStartedActivity());
        assertFalse(again.isFinishing());
        assertFalse(tipsShown(again));
    }

    @Test
    public void theSettingsButtonOpensTheSettingsScreen() throws Exception {
        HomeActivity home = start();
        home.findViewById(R.id.iv_home_setting).performClick();
        assertEquals(HomeSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts HomeActivity and waits until its download (if any) has answered and the screen is updated. */
    private HomeActivity start() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        started.add(c);
        // A thread named AINetJsonCache alive means the groups download or cache read is still
        // running.
        MainLooper.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("AINetJsonCache")));
        AppLauncher.idle(0);
        return c.get();
    }

    private long groupRequests() {
        // Each recorded request reads as method, host and path, so this counts the POSTs to the
        // materials library.
        return server.requests().stream().filter(r -> r.startsWith("POST s1.materials-host.example/Material_library/")).count();
    }

    private AISinglePhotoSelectorActivity openPicker(Intent intent) throws Exception {
        assertEquals(AISinglePhotoSelectorActivity.class.getName(), intent.getComponent().getClassName());
        // Reset, so the toast waited on is this picker's and not one left by an earlier screen.
        ShadowToast.reset();
        ActivityController<AISinglePhotoSelectorActivity> c = Robolectric.buildActivity(AISinglePhotoSelectorActivity.class, intent).setup();
        started.add(c);
        MainLooper.idleUntil(() -> "No picture!".equals(ShadowToast.getTextOfLatestToast()));   // its scan of the empty media store
        return c.get();
    }

    private static boolean tipsShown(Activity picker) {
        View tips = picker.findViewById(R.id.phtoseletor_gotit);
        // A null tips view counts as not shown.
        return tips != null && tips.isShown();
    }

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is removed, so only the mobile network decides whether the app sees a connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static String tabText(TabLayout tabs, int i) {
        // Tabs use a custom view; the group name is its cut_g_name text.
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.cut_g_name)).getText().toString();
    }

    private static void assertHighlighted(TabLayout tabs, int i, boolean on) {
        View tab = tabs.getTabAt(i).getCustomView();
        // A selected tab has the selected text colour and a visible icon. Any other tab has the
        // unselected colour and an icon that is INVISIBLE, not GONE.
        int colour = ContextCompat.getColor(tabs.getContext(), on ? R.color.app_tab_title_txt_selected_color : R.color.app_tab_title_txt_unselected_color);
        assertEquals(colour, ((TextView) tab.findViewById(R.id.cut_g_name)).getCurrentTextColor());
        assertEquals(on ? View.VISIBLE : View.INVISIBLE, tab.findViewById(R.id.cut_g_icon).getVisibility());
    }

    /** The pager's pages, one RecyclerView per group, in group order (all three are kept off screen). */
    private static List<RecyclerView> pages(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.cut_home_pager);
        List<RecyclerView> pages = new ArrayList<>();
        // The cast fails if any pager child is not a RecyclerView.
        for (int i = 0; i < pager.getChildCount(); i++) pages.add((RecyclerView) pager.getChildAt(i));
        return pages;
    }
}
