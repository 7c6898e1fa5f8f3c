/*
 * Checks the interstitial flow of PicsJoinIntAdManager: load, then show, with listener events
 * collected in order on top of AdTestBase's app start. Placements come from the bundled json or
 * from remoteConfig levels, where a blank id makes a level fail so the next one is tried. A show
 * with nothing loaded must end in onAdTimeOut, and two back-to-back loads must produce a single
 * result.
 */
package com.miribex.levelad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miribex.levelad.intad.PicsJoinIntAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IntAdTest extends AdTestBase {

    private final PicsJoinIntAdManager.OnIntAdManagerShowAdListener showListener =
            new PicsJoinIntAdManager.OnIntAdManagerShowAdListener() {
                public void reloadAd() { events.add("reloadAd"); }
                public void showSucc() { events.add("showSucc"); }
                public void showFail(int erroCode) { events.add("showFail " + erroCode); }
                public void onAdClick() { events.add("onAdClick"); }
                public void onAdColse() { events.add("onAdColse"); }
                public void onAdTimeOut() { events.add("onAdTimeOut"); }
            };

    /** As the app does: load when the processing screen opens, show with 80 ms when leaving. */
    private void loadThenShow(String placement) throws InterruptedException {
        PicsJoinIntAdManager manager = PicsJoinIntAdManager.getInstace(placement);
        manager.loadAd(activity, new PicsJoinIntAdManager.OnIntAdManagerLoadListener() {
            public void loadSucc() { events.add("loadSucc"); }
            public void loadFail(int erroCode) { events.add("loadFail " + erroCode); }
        });
        // The show starts only after the load has reported, so it runs against a loaded ad.
        waitUntil(() -> !events.isEmpty());
        manager.showAd(activity, 80, showListener);
        // Nothing taps or closes the ad here, so the expected sequence is exactly loadSucc,
        // showSucc and onAdColse, with no user input.
        waitUntil(eventsEnd("onAdColse"));
        assertEquals(Arrays.asList("loadSucc", "showSucc", "onAdColse"), events);
    }

    @Test
    public void bundledAdMobInterstitialLoadsShowsAndCloses() throws InterruptedException {
        loadThenShow("base_intad");
    }

    @Test
    public void appLovinInterstitialAfterAFailingAdMobLevelLoadsShowsAndCloses() throws InterruptedException {
        // The AdMob level's id is blank, so loading must fall through to the AppLovin level.
        remoteConfig("test_intad", "admob, ", "applovin,max-intad");
        loadThenShow("test_intad");
    }

    @Test
    public void nothingLoadedInTimeReportsTheTimeout() throws InterruptedException {
        // Nothing was loaded for this placement, so the show is expected to report reloadAd and
        // then time out.
        PicsJoinIntAdManager.getInstace("no_such_intad").showAd(activity, 80, showListener);
        waitUntil(eventsEnd("onAdTimeOut"));
        assertEquals(Arrays.asList("reloadAd", "onAdTimeOut"), events);
    }

    @Test
    public void aLoadAfterAShowStartsAgainFromTheFirstSource() throws InterruptedException {
        // The second level is blank, so the repeated load-and-show can only succeed if the second
        // load begins again from the first level.
        remoteConfig("again_intad", "admob,a", "admob, ");
        loadThenShow("again_intad");
        events.clear();
        loadThenShow("again_intad");
    }

    @Test
    public void aSecondLoadWhileTheConfigIsReadStartsNoSecondWaterfall() throws InterruptedException {
        remoteConfig("twice_intad", "admob,a");
        for (String name : new String[]{"first", "second"}) {
            PicsJoinIntAdManager.getInstace("twice_intad").loadAd(activity, new PicsJoinIntAdManager.OnIntAdManagerLoadListener() {
                public void loadSucc() { events.add(name); }
                public void loadFail(int erroCode) { events.add(name + " fail"); }
            });
        }
        // Wait for one result, then give a possible second result time to appear before checking
        // that only "first" arrived.
        waitUntil(() -> !events.isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("first"), events);
    }
}
