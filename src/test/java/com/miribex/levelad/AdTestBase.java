package com.miribex.levelad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app's own start (CydaVanApplication loads the bundled ad json), an activity and a container. */
public abstract class AdTestBase {
    protected Activity activity;
    protected FrameLayout container;
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startApp() throws InterruptedException {
        // Every test starts with no remote ad config, so only the bundled json applies until a
        // test calls remoteConfig.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // The bundled json is read asynchronously, so each test waits until it is in place before
        // it reads levels or loads ads.
        waitUntil(() -> LevelAdLocalJsonManager.getInstance().getLocalJsonAd() != null);
    }

    /** A test's remote ad config is not left to the test classes run after this one. */
    @After
    public void dropRemoteConfig() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
    }

    /** Sets the remote ad config to one placement with one group holding these "adtype,id" levels. */
    protected static void remoteConfig(String placement, String... levels) {
        // remoteConfig("p", "admob,a", "applovin,b") gives
        // {"ad_json_version":1,"p":{"group_count":1,"group1":{"group_rate":100,"level_count":2,"level1":"admob,a","level2":"applovin,b"}}}.
        // Rate 100 makes the single group the one always used.
        StringBuilder group = new StringBuilder("{\"group_rate\":100,\"level_count\":" + levels.length);
        for (int i = 0; i < levels.length; i++) {
            group.append(",\"level").append(i + 1).append("\":\"").append(levels[i]).append('"');
        }
        // The closing braces end group1, then the placement, then the root object. Levels go in
        // unescaped, so they must hold no quote.
        String json = "{\"ad_json_version\":1,\"" + placement + "\":{\"group_count\":1,\"group1\":" + group + "}}}";
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("ad_levelpart_info", json));
    }

    /** Runs the main looper, its clock going twice as fast as the background threads', until done. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1500 turns: 30 s of main-looper time against about 15 s of real sleep.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Fails the test if done never held within the turns.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Only the latest event counts, so an earlier occurrence of last does not end the wait.
     */
    protected BooleanSupplier eventsEnd(String last) {
        return () -> !events.isEmpty() && events.get(events.size() - 1).equals(last);
    }
}
