/*
 * Tests MainUIActivity against the config server from Servers.start. The activity requests the
 * page config, builds its sections and caches the config, and taps on items, tabs, banners and
 * pans lead to permission prompts, TestActivity starts, toasts or the clickToGetData log. launch
 * starts the activity and, polling with await, waits until the config has arrived or failed, then
 * advances the main looper past the build delay and waits for the first tab's items. row walks a
 * tagged section's view tree to find a RecyclerView row by its exact text, and started reads the
 * MenuBean passed to TestActivity. Each test sets controller, and stopAll tears down the activity
 * and the server after it. Two tests build BaseAdapter and ModuleUtils views directly from JSON to
 * check row reuse, load-more positions and title text size.
 */
package com.valvito.canshowing.uilib;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.mh.kexiu.uilib.TestActivity;
import com.valvito.canshowing.uilib.activity.BaseLibUIActivity;
import com.valvito.canshowing.uilib.activity.MainUIActivity;
import com.valvito.canshowing.uilib.adapter.BaseAdapter;
import com.valvito.canshowing.uilib.bean.MenuBean;
import com.valvito.canshowing.uilib.bean.PageBean;
import com.valvito.canshowing.uilib.bean.PageConfig;
import com.valvito.canshowing.uilib.bean.ThemeBean;
import com.valvito.canshowing.uilib.enums.ListTypeEnum;
import com.valvito.canshowing.uilib.utils.ModuleUtils;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import server.StubServer;
import testsupport.Servers;

/** MainUIActivity as the library joins it: page from the stand-in config server, taps, back. */
@RunWith(RobolectricTestRunner.class)
public class MainUIActivityTest {
    /**
     * Toasts are compared by exact text, so these strings must match what the activity shows,
     * including spacing and punctuation.
     */
    private static final String CONFIG_FAILED = "Base remote config request failed!";
    private static final String CONTENT_FAILED = "Content request failed!Try again later!";
    private static final String DENIED = "Please allow all permissions and try again!";
    /**
     * An item tap asks for this set; answerPermissions checks the request against it without
     * regard to order.
     */
    private static final String[] PERMISSIONS = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA};

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<MainUIActivity> controller;
    private MainUIActivity activity;

    /**
     * Lets await take checks that throw, such as the reflective field read in launch.
     */
    private interface Check { boolean ok() throws Exception; }

    @Before
    public void startServer() throws Exception {
        server = Servers.start();
    }

    @After
    public void stopAll() {
        // controller is null when a test fails before launching; otherwise the activity is taken
        // through pause, stop and destroy before the server goes.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void pageIsBuiltFromRemoteConfigWhichIsCachedForWhenServerIsDown() throws Exception {
        launch(true);
        // The first recorded request must be a POST carrying the package name, this activity's
        // class name and an empty version.
        assertEquals("POST config.example/services/config/getConfig {\"packageName\":\"com.cydavan.cartoon.faceapp.anime\",\"pageName\":\""
                + MainUIActivity.class.getName() + "\",\"version\":\"\"}", server.requests().get(0));
        assertPage();
        assertEquals(3, ((Banner<?, ?>) section("banner")).getRealCount());   // filled from its contentUrl
        activity.findViewById(R.id.iv_header_right).performClick();
        // The header tap must start TestActivity, and started then checks that no effect item was
        // sent with it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null, false);
        assertNull(started());   // the header tap sends no item

        // With the server stopped, the second launch can only build the same page from the config
        // kept by the first.
        controller.pause().stop().destroy();
        server.stop();
        launch(false);
        assertPage();
    }

    @Test
    public void withNoConfigAtAllNothingIsBuiltAndTheFailureToastShows() throws Exception {
        // Stopping the server before launch leaves the config request nothing to reach, so no
        // section is added to ui_ll_main.
        server.stop();
        launch(false);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ui_ll_main)).getChildCount());
        assertTrue(ShadowToast.showedToast(CONFIG_FAILED));
    }

    @Test
    public void itemTapAsksPermissionsThenReachesTestActivityOrToastsOrGivesDataToOnGetData() throws Exception {
        launch(true);
        // The first item tap asks for permissions; denying them shows the DENIED toast and starts
        // nothing.
        row("grid", "Anime").performClick();
        answerPermissions(false);
        assertEquals(DENIED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Once the permissions are granted, the tapped Sketch item reaches TestActivity with its
        // effects id g2.
        row("grid", "Sketch").performClick();
        answerPermissions(true);
        assertEquals("g2", started().getEffectsId());

        // Clears the log so only the log line from this tap is counted.
        ShadowLog.clear();
        row("list", "Raw data").performClick();   // action "data", permissions granted by now
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The data action logs exactly one clickToGetData line, beginning with the row's theme id
        // and type.
        assertEquals(1, ShadowLog.getLogsForTag("clickToGetData").size());
        assertTrue(ShadowLog.getLogsForTag("clickToGetData").get(0).msg.startsWith("themeId=list,themeType=list,"));
    }

    @Test
    public void tabTapLoadsItsItemsAndAnItemTapReachesTestActivity() throws Exception {
        launch(true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        row("tabs", "Sketch").performClick();
        // Tab items arrive asynchronously, so frames are run until the Sketch rows appear; the
        // previous tab's Anime 1 row must then be gone.
        await(() -> row("tabs", "Sketch 1") != null, true);
        assertNull(row("tabs", "Anime 1"));
        row("tabs", "Sketch 2").performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null, false);
        assertEquals("tab_sketch_2", started().getEffectsId());
    }

    @Test
    public void bannerOrPanTapLoadsTheItemUrlAndDirectsToItsFirstResult() throws Exception {
        launch(true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The banner's visible page is found through the ViewPager2's inner RecyclerView at the
        // current item, and clicking it fires that banner item.
        ViewPager2 pager = ((Banner<?, ?>) section("banner")).getViewPager2();
        ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem()).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null, false);
        assertEquals("e_anime", started().getEffectsId());   // first result of banner b1's effect_anime

        activity.findViewById(R.id.ui_small_top_pan).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null, false);
        assertEquals("e_sketch", started().getEffectsId());   // first result of pan p2's effect_sketch
    }

    @Test
    public void failedContentRequestsToast() throws Exception {
        launch(true);
        // The server stops after a full launch, so both the tab request and the pan request below
        // fail.
        server.stop();
        row("tabs", "Sketch").performClick();
        // Besides the toast, the previous tab's rows must be cleared when the new tab's request
        // fails.
        await(() -> ShadowToast.showedToast(CONTENT_FAILED) && row("tabs", "Anime 1") == null, true);
        activity.findViewById(R.id.ui_big_pan).performClick();
        await(() -> ShadowToast.showedToast("Request Failed! Try it again!"), false);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void backOnceShowsTheToastAndTwiceExits() throws Exception {
        launch(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true for the first back, consuming it without finishing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("Double click to finish!!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second back finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReusedRowShowsThePlaceholderAndNoOldBadgesAndLoadMoreInsertsAfterTheOldRows() {
        controller = Robolectric.buildActivity(MainUIActivity.class).setup();
        activity = controller.get();
        // The first item has a tap badge and descEnabled and the second has neither; both have an
        // empty image URI, so the placeholder stays in place.
        ThemeBean theme = new Gson().fromJson("{\"contentList\":[{\"displayOssUri\":\"\",\"tap\":\"hot\",\"descEnabled\":true},"
                + "{\"displayOssUri\":\"\"}]}", ThemeBean.class);
        BaseAdapter adapter = new BaseAdapter(activity, ListTypeEnum.GRID, theme, new PageBean());
        adapter.addData(theme.getContentList());
        BaseAdapter.BaseViewHolder holder = adapter.createViewHolder(new RelativeLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        assertNotNull(holder.getIcon().getDrawable());   // the placeholder while the image loads
        // Binding item 1 into the holder that showed item 0 checks that the badge and description
        // views are hidden again.
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.getTap().getVisibility());
        assertEquals(View.GONE, holder.getIvDesc().getVisibility());
        int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { inserted[0] = start; inserted[1] = count; }
        });
        // Load more appends one item after the two already present, so the insert range starts at
        // position 2 with count 1.
        adapter.loadMore(theme.getContentList().subList(0, 1));
        assertArrayEquals(new int[]{2, 1}, inserted);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aPageWithAnUnknownTopSectionAndAListAboveAGridBuildsAndScrollsWithTitlesAt10sp() {
        controller = Robolectric.buildActivity(MainUIActivity.class).setup();
        activity = controller.get();
        // The top theme has the unknown type carousel, which must not stop the build; a list
        // titled Tools sits above a grid.
        PageConfig page = new Gson().fromJson("{\"page\":{},\"themes\":[{\"id\":\"x\",\"type\":\"carousel\",\"align\":1},"
                + "{\"id\":\"list\",\"type\":\"list\",\"title\":\"Tools\",\"height\":900,\"config\":{\"row\":1}},"
                + "{\"id\":\"grid\",\"type\":\"grid\",\"config\":{\"row\":2}}]}", PageConfig.class);
        RelativeLayout root = new RelativeLayout(activity);
        ModuleUtils.INSTANCE.addMainView(activity, page, root, activity, () -> { });
        // Measures and lays out at 1080x1920 and then scrolls ui_ll_scroll, so the built sections
        // go through layout and a scroll.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        root.findViewById(R.id.ui_ll_scroll).scrollTo(0, 100);
        // The title is the first child of the first child of the section tagged list.
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) root.findViewWithTag("list")).getChildAt(0)).getChildAt(0);
        // xxhdpi scales sp by 3, so 10sp gives 30 px.
        assertEquals(30f, title.getTextSize(), 0f);   // 10sp at xxhdpi
    }

    /** Starts the activity, waits for its config thread (remote config arrived, or the failure toast) and the 4 s build. */
    private void launch(boolean remote) throws Exception {
        controller = Robolectric.buildActivity(MainUIActivity.class).setup();
        activity = controller.get();
        // remotePageConfig is private to BaseLibUIActivity, so it is read by reflection; it is
        // non-null once the remote config has arrived.
        Field config = BaseLibUIActivity.class.getDeclaredField("remotePageConfig");
        config.setAccessible(true);
        await(() -> remote ? config.get(activity) != null : ShadowToast.showedToast(CONFIG_FAILED), false);
        // Runs four seconds of main-looper time at once, so the delayed build runs.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // ui_ll_scroll exists only when a page was built; without it there are no tabs to wait
        // for.
        if (activity.findViewById(R.id.ui_ll_scroll) != null) {   // the first tab's items are fetched after the build
            await(() -> row("tabs", "Anime 1") != null || ShadowToast.showedToast(CONTENT_FAILED), true);
        }
    }

    private void assertPage() {
        assertEquals("Cartoon Face ", ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_header_right).getVisibility());
        // The sections are the children of ui_ll_scroll's first child, and their tags give their
        // order.
        ViewGroup sections = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ui_ll_scroll)).getChildAt(0);
        ArrayList<Object> tags = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) tags.add(sections.getChildAt(i).getTag());
        assertEquals(Arrays.asList("banner", "grid", "grid_h", "pan", "list", "tabs"), tags);
        // One known row per list section shows that each section was filled.
        for (String[] item : new String[][]{{"grid", "Comic"}, {"grid_h", "Oil"}, {"list", "Cartoon selfie"}, {"tabs", "Sketch"}}) {
            assertNotNull(item[1], row(item[0], item[1]));
        }
        assertNotNull(activity.findViewById(R.id.ui_big_pan));
    }

    /** The list row (RecyclerView child) in the section tagged section whose TextView shows exactly text, or null. */
    private View row(String section, String text) {
        return row(section(section), text, null);
    }

    /**
     * row holds the nearest ancestor whose parent is a RecyclerView. A TextView with exactly the
     * given text returns that row, while a matching text outside any row, where row is still null,
     * is passed over and the search goes on.
     */
    private static View row(View v, String text, View row) {
        if (v.getParent() instanceof RecyclerView) row = v;
        if (row != null && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return row;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), text, row);
            if (found != null) return found;
        }
        return null;
    }

    private View section(String tag) {
        return activity.findViewById(R.id.ui_ll_scroll).findViewWithTag(tag);
    }

    /** Answers the pending system permission request, granting all or none. */
    private void answerPermissions(boolean grant) {
        // Drains the looper first, so the tap's permission request has started its activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(app).getNextStartedActivity();
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The request must name exactly the three permissions, in any order.
        assertEquals(new HashSet<>(Arrays.asList(PERMISSIONS)), new HashSet<>(Arrays.asList(asked)));
        // Also grants them on the shadow application, so later permission checks see them as held.
        if (grant) shadowOf(app).grantPermissions(PERMISSIONS);
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivers the answer as the system permission screen would, with one result per asked
        // name.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item sent to TestActivity by the activity started last. */
    private MenuBean started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails unless the last start was TestActivity; the item travels in the effect extra.
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
        return (MenuBean) next.getSerializableExtra("effect");
    }

    /** Runs the main looper (with frames, advancing its clock 16 ms a turn) until check holds; 10 s at most. */
    private static void await(Check check, boolean frames) throws Exception {
        // 500 turns with 20 ms of real sleep each give the 10 s limit; the sleep lets background
        // work such as HTTP calls move on between turns.
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            // With frames, the looper clock moves 16 ms a turn, so delayed tasks and animations
            // advance; without frames, only tasks already due run.
            if (frames) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            else shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) return;
        }
        fail("timed out");
    }
}
