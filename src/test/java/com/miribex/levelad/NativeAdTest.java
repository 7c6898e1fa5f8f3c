/*
 * Runs the native ad path from manager to view. BoxNatvieAdManager loads for a placement and then
 * shows into the shared container, and each listener callback is appended to the events list.
 * loadThenShow calls showAd only after the first load callback has arrived, so the exact order
 * loadSucc then showSucc is checked. The class of the view placed in the container shows which SDK
 * served the ad: NativeAdView for AdMob and MaxNativeAdView for AppLovin. A direct part test
 * checks that showing an AppLovin part before its load finishes reports onAdNull and adds no view.
 */
package com.miribex.levelad;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.application.CydaVanApplication;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.miribex.levelad.nativead.INativeAd;
import com.miribex.levelad.nativead.PicsJoinNativeAdPartApplovin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends AdTestBase {

    /** As the app does: preload on resume, then show into the container with the given layout. */
    private View loadThenShow(String placement, int layout) throws InterruptedException {
        BoxNatvieAdManager manager = BoxNatvieAdManager.getInstance(CydaVanApplication.getContext(), placement);
        manager.loadAd(activity, new BoxNatvieAdManager.NativeAdMangerLoadAdListener() {
            public void loadFail(int code) { events.add("loadFail " + code); }
            public void AdNowLoading() { events.add("AdNowLoading"); }
            public void HaveValidAd() { events.add("HaveValidAd"); }
            public void loadSucc() { events.add("loadSucc"); }
        });
        // Show runs only once load has answered, matching the preload-then-show order.
        waitUntil(() -> !events.isEmpty());
        manager.showAd(activity, container, 5000, layout, new BoxNatvieAdManager.NativeAdMangerShowAdListener() {
            public void showSucc() { events.add("showSucc"); }
            public void showFail(int code) { events.add("showFail " + code); }
            public void onAdClick() { events.add("onAdClick"); }
            public void onAdColse() { events.add("onAdColse"); }
            public void reloadAd() { events.add("reloadAd"); }
        });
        // The second event is the show result; comparing the whole list then rules out any other
        // load callback, such as AdNowLoading or HaveValidAd.
        waitUntil(() -> events.size() > 1);
        assertEquals(Arrays.asList("loadSucc", "showSucc"), events);
        // The ad is the container's first child, and the headline, body and call-to-action views
        // must carry the served ad's texts.
        View ad = container.getChildAt(0);
        assertEquals("Blank ad", text(ad, R.id.ad_headline));
        assertEquals("A plain ad from the stand-in", text(ad, R.id.ad_body));
        assertEquals("Open", text(ad, R.id.ad_call_to_action));
        return ad;
    }

    private static String text(View ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    @Test
    public void bundledAdMobNativeShowsInTheGivenLayout() throws InterruptedException {
        View ad = loadThenShow("ai_native", R.layout.native_ad_layout_admob_ai);
        assertEquals(NativeAdView.class, ad.getClass());
    }

    @Test
    public void appLovinNativeAfterAFailingAdMobLevelShowsInTheGivenLayout() throws InterruptedException {
        // The first level has a blank unit id, so its load fails and the manager moves on to the
        // AppLovin level.
        remoteConfig("test_native", "admob, ", "applovin,max-native");
        View ad = loadThenShow("test_native", R.layout.native_ad_layout_admob2_ai);
        assertEquals(MaxNativeAdView.class, ad.getClass());
    }

    @Test
    public void appLovinPartShownBeforeItsLoadSucceedsAnswersAdNull() {
        PicsJoinNativeAdPartApplovin part = new PicsJoinNativeAdPartApplovin("max-native");
        // Nothing waits after this load, so showAd runs while the load is still pending.
        part.loadAd(activity, null);
        part.showAd(activity, container, R.layout.native_ad_layout_admob2_ai, new INativeAd.OnNativeAdShowListener() {
            public void onAdImpressing() { events.add("onAdImpressing"); }
            public void onAdClose() { events.add("onAdClose"); }
            public void onAdOpen() { events.add("onAdOpen"); }
            public void onClicked() { events.add("onClicked"); }
            public void onAdNull() { events.add("onAdNull"); }
        });
        assertEquals(Arrays.asList("onAdNull"), events);
        // Apart from the onAdNull callback, a show without an ad must leave the container empty.
        assertEquals(0, container.getChildCount());
    }
}
