package com.miribex.levelad;

import static org.junit.Assert.assertEquals;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.miribex.levelad.bannerad.PicsJoinBannerAd;
import com.miribex.levelad.bannerad.PicsJoinBannerAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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
        remoteConfig("test_banner", "admob, ", "applovin, ", "applovin,max-banner");
        showBanner("test_banner");
        assertEquals(Arrays.asList("reloadAd", "showSucc"), events);
        assertEquals(MaxAdView.class, container.getChildAt(0).getClass());
    }
}
