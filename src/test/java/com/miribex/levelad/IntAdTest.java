package com.miribex.levelad;

import static org.junit.Assert.assertEquals;

import com.miribex.levelad.intad.PicsJoinIntAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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
        waitUntil(() -> !events.isEmpty());
        manager.showAd(activity, 80, showListener);
        waitUntil(eventsEnd("onAdColse"));
        assertEquals(Arrays.asList("loadSucc", "showSucc", "onAdColse"), events);
    }

    @Test
    public void bundledAdMobInterstitialLoadsShowsAndCloses() throws InterruptedException {
        loadThenShow("base_intad");
    }

    @Test
    public void appLovinInterstitialAfterAFailingAdMobLevelLoadsShowsAndCloses() throws InterruptedException {
        remoteConfig("test_intad", "admob, ", "applovin,max-intad");
        loadThenShow("test_intad");
    }

    @Test
    public void nothingLoadedInTimeReportsTheTimeout() throws InterruptedException {
        PicsJoinIntAdManager.getInstace("no_such_intad").showAd(activity, 80, showListener);
        waitUntil(eventsEnd("onAdTimeOut"));
        assertEquals(Arrays.asList("reloadAd", "onAdTimeOut"), events);
    }
}
