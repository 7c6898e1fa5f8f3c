/*
 * Tests rewarded ads at two layers. The first is RewardAdManager, which picks a level for a
 * placement and loads and shows it within a time limit. The second is the single-SDK parts
 * PicsJoinRewardAdPartAdmob and PicsJoinRewardAdApplovin. Each listener field appends its
 * callbacks to the shared events list, so every test asserts the full callback order. Manager
 * tests wait in real time with waitUntil, while part tests only drain the main looper. The cases
 * cover show without preload, preload then show across the AppLovin load timeout, load after
 * dispose, show before load, the reward callback and a placement with nothing to load.
 */
package com.miribex.levelad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miribex.levelad.rewardad.PicsJoinRewardAd;
import com.miribex.levelad.rewardad.PicsJoinRewardAdApplovin;
import com.miribex.levelad.rewardad.PicsJoinRewardAdPartAdmob;
import com.miribex.levelad.rewardad.RewardAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RewardAdTest extends AdTestBase {

    /**
     * Manager show callbacks; when no ad is ready at show time, reloadAd comes first, before any
     * result.
     */
    private final RewardAdManager.OnRewardAdManagerShowAdListener showListener =
            new RewardAdManager.OnRewardAdManagerShowAdListener() {
                public void reloadAd() { events.add("reloadAd"); }
                public void onAdTimeOut() { events.add("onAdTimeOut"); }
                public void showSucc() { events.add("showSucc"); }
                public void showFail(int error) { events.add("showFail " + error); }
                public void onAdEarn() { events.add("onAdEarn"); }
                public void onAdClick() { events.add("onAdClick"); }
                public void onAdColse() { events.add("onAdColse"); }
            };

    /**
     * Manager load callbacks, used by the tests that preload before showing.
     */
    private final RewardAdManager.OnRewardAdManagerLoadListener loadListener =
            new RewardAdManager.OnRewardAdManagerLoadListener() {
                public void loadFail(int error) { events.add("loadFail " + error); }
                public void loadSucc() { events.add("loadSucc"); }
                public void HaveValidAd() { events.add("HaveValidAd"); }
                public void AdNowLoading() { events.add("AdNowLoading"); }
            };

    /** What one SDK part tells the managers while its ad shows. */
    private final PicsJoinRewardAd.OnRewardAdShowListener partListener = new PicsJoinRewardAd.OnRewardAdShowListener() {
        public void onUserEarnedReward(boolean isReward, String name) { events.add("reward " + isReward); }
        public void onAdDismissedFullScreenContent() { events.add("closed"); }
        public void onAdFailedToShowFullScreenContent(int error) { events.add("failed"); }
        public void onAdShowedFullScreenContent() { events.add("showed"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdNotReady() { events.add("notReady"); }
    };

    @Test
    public void saveTapShowsTheBundledAdMobAdThenRewardsAndCloses() throws InterruptedException {
        // No load was made first, so the manager loads on demand within the 15 s limit and reports
        // reloadAd before showSucc.
        RewardAdManager.getInstance("ai_reward").showAd(activity, 15 * 1000, showListener);
        waitUntil(eventsEnd("onAdColse"));
        assertEquals(Arrays.asList("reloadAd", "showSucc", "onAdEarn", "onAdColse"), events);
    }

    /** The AppLovin part's load timeout (10 s) must not fail an ad that has loaded. */
    @Test
    public void preloadedAppLovinAdLoadsOnceThenShowsRewardsAndCloses() throws InterruptedException {
        remoteConfig("test_reward", "admob, ", "applovin,max-reward");
        RewardAdManager manager = RewardAdManager.getInstance("test_reward");
        manager.load(activity, loadListener);
        waitUntil(() -> !events.isEmpty());
        // Sleeps past the part's 10 s load timeout, then runs the main looper so any timeout task
        // posted there fires before the show.
        Thread.sleep(10500);
        shadowOf(Looper.getMainLooper()).idle();
        manager.showAd(activity, 15 * 1000, showListener);
        waitUntil(eventsEnd("onAdColse"));
        // One loadSucc and no loadFail means the timeout did not discard the ad that had already
        // loaded.
        assertEquals(Arrays.asList("loadSucc", "showSucc", "onAdEarn", "onAdColse"), events);
    }

    @Test
    public void aDisposedAdIsNotReportedAsLoaded() throws InterruptedException {
        remoteConfig("dispose_reward", "admob,unit");
        RewardAdManager manager = RewardAdManager.getInstance("dispose_reward");
        manager.load(activity, loadListener);
        waitUntil(() -> !events.isEmpty());
        // A second load after dispose must answer loadSucc again, not HaveValidAd.
        manager.dispose();
        manager.load(activity, loadListener);
        waitUntil(() -> events.size() > 1);
        assertEquals(Arrays.asList("loadSucc", "loadSucc"), events);
    }

    @Test
    public void adMobPartAnswersNotReadyBeforeItsLoadAndShowsFromItsLoadSuccess() {
        PicsJoinRewardAdPartAdmob part = new PicsJoinRewardAdPartAdmob(activity, "unit");
        // A show before any load answers notReady at once and shows nothing.
        part.showAd(activity, partListener);
        part.loadAd(activity, new PicsJoinRewardAd.OnRewardAdLoadListener() {
            public void loadFailed() { events.add("loadFailed"); }
            // Showing from inside loadSuccess checks that the part is already showable when it
            // reports success.
            public void loadSuccess() { part.showAd(activity, partListener); }
        });
        // One idle runs the load, the show started from its success, and the reward and close that
        // follow, so all four events are present afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("notReady", "showed", "reward true", "closed"), events);
    }

    @Test
    public void appLovinPartReportsTheEarnedReward() {
        PicsJoinRewardAdApplovin part = new PicsJoinRewardAdApplovin("max-part-reward");
        part.loadAd(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        part.showAd(activity, partListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("showed", "reward true", "closed"), events);
    }

    @Test
    public void nothingToLoadReportsTheTimeout() throws InterruptedException {
        // The placement has no levels, so nothing loads, and after the 1 s limit the manager
        // reports onAdTimeOut after its reloadAd.
        RewardAdManager.getInstance("no_such_reward").showAd(activity, 1000, showListener);
        waitUntil(eventsEnd("onAdTimeOut"));
        assertEquals(Arrays.asList("reloadAd", "onAdTimeOut"), events);
    }
}
