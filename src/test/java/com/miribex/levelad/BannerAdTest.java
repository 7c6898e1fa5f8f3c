/*
 * Drives the banner waterfall through PicsJoinBannerAdManager on top of AdTestBase's app start,
 * recording listener callbacks as strings in events. A placement comes from the bundled ad json or
 * from remoteConfig, whose levels are tried in order until one loads. The class of the container's
 * first child shows which network's view won. Other tests check that a second show restarts at
 * level one, that two quick loads give a single result, and how single AdMob and AppLovin parts
 * behave on destroy and on failure.
 */
package com.miribex.levelad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.miribex.levelad.bannerad.PicsJoinAdPartAdmob;
import com.miribex.levelad.bannerad.PicsJoinBannerAd;
import com.miribex.levelad.bannerad.PicsJoinBannerAdManager;
import com.miribex.levelad.bannerad.PicsJoinMercsPartApplovin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends AdTestBase {

    private void showBanner(String placement) throws InterruptedException {
        PicsJoinBannerAdManager.getInstance(placement).showAd(activity, 4000, container,
                new PicsJoinBannerAdManager.OnBannerAdManagerShowAdListener() {
                    public void showSucc(PicsJoinBannerAd ad) { events.add("showSucc"); }
                    public void showFail(int erroCode) { events.add("showFail " + erroCode); }
                    public void onAdColse() { events.add("onAdColse"); }
                    public void onAdClick() { events.add("onAdClick"); }
                    public void reloadAd() { events.add("reloadAd"); }
                    public void onAdTimeOut() { events.add("onAdTimeOut"); }
                });
        // A successful show is expected to report reloadAd and then its outcome, so the wait ends
        // at the second event.
        waitUntil(() -> events.size() > 1);
    }

    @Test
    public void showAdPutsTheBundledFirstLevelAdMobBannerIntoTheContainer() throws InterruptedException {
        showBanner("editor_banner");
        assertEquals(Arrays.asList("reloadAd", "showSucc"), events);
        assertEquals(AdView.class, container.getChildAt(0).getClass());
    }

    @Test
    public void failingAdMobAndAppLovinLevelsFallToTheNextAppLovinLevel() throws InterruptedException {
        // The first two levels have a blank id, so they are expected to fail. The third, with a
        // non-blank id, must fill the container with a MaxAdView.
        remoteConfig("test_banner", "admob, ", "applovin, ", "applovin,max-banner");
        showBanner("test_banner");
        assertEquals(Arrays.asList("reloadAd", "showSucc"), events);
        assertEquals(MaxAdView.class, container.getChildAt(0).getClass());
    }

    @Test
    public void theNextShowStartsAgainFromTheFirstLevel() throws InterruptedException {
        remoteConfig("again_banner", "admob,a", "applovin,b");
        showBanner("again_banner");
        // Clearing keeps only the second show's events, which must again end with the AdMob
        // level's view.
        events.clear();
        showBanner("again_banner");
        assertEquals(Arrays.asList("reloadAd", "showSucc"), events);
        assertEquals(AdView.class, container.getChildAt(0).getClass());
    }

    @Test
    public void aSecondLoadWhileTheConfigIsBuiltStartsNoSecondWaterfall() throws InterruptedException {
        remoteConfig("twice_banner", "admob,a");
        // Both loads are issued back to back before any looper run, so the second arrives while
        // the first is still building the config.
        for (String name : new String[]{"first", "second"}) {
            PicsJoinBannerAdManager.getInstance("twice_banner").loadAd(activity,
                    new PicsJoinBannerAdManager.OnBannerAdManagerLoadListener() {
                        public void loadSucc() { events.add(name); }
                        public void loadFail(int errorCode) { events.add(name + " fail"); }
                    });
        }
        waitUntil(() -> !events.isEmpty());
        // The sleep and the idle give a second result time to appear; only "first" may be present.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("first"), events);
    }

    private final PicsJoinBannerAd.OnBannerAdLoadListener partListener = new PicsJoinBannerAd.OnBannerAdLoadListener() {
        public void loadSuccess(PicsJoinBannerAd ad) { events.add("loadSuccess"); }
        public void loadFailed(PicsJoinBannerAd ad, int type) { events.add("loadFailed"); }
    };

    @Test
    public void anAdMobBannerDestroyedBeforeItsLoadStartsLoadsNothing() {
        PicsJoinAdPartAdmob ad = new PicsJoinAdPartAdmob("a");
        ad.loadAd(activity, partListener);
        // destory is called before the main looper runs. Afterwards neither listener method may
        // have fired.
        ad.destory();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void anMrecLoadsItsOwnUnitIdAndReportsItsFailure() throws InterruptedException {
        // With a blank unit id, the load must fail and report loadFailed and nothing else.
        new PicsJoinMercsPartApplovin(" ").loadAd(activity, partListener);
        waitUntil(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("loadFailed"), events);
    }
}
