package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvito.canshowing.uilib.activity.BaseLibUIActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as the launcher does and waits until its main menu page is built. */
public final class AppLauncher {

    private AppLauncher() {
    }

    public static Activity startMainMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the launcher activity, which is then built with that intent, as
        // the launcher would start it.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // The page config is asked of the config server on a thread of its own, and the page is built
        // 4 s after onCreate: wait for the answer (or the failure toast) before the clock moves on.
        Field remote = BaseLibUIActivity.class.getDeclaredField("remotePageConfig");
        remote.setAccessible(true);
        // Ends on the config, a toast, or 15 s of real time; a timeout is not itself an error
        // here.
        for (long end = System.currentTimeMillis() + 15_000; remote.get(activity) == null
                && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; ) {
            idle(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Runs what the page build posted while the clock moved.
        idle(0);
        return activity;
    }

    /** Runs what is due on the main looper, after letting other threads work for ms. */
    public static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the TextViews (buttons included) shown under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        // isShown needs this view and every ancestor visible; empty texts are left out.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        // Parent text before its children, children in index order, gives layout order.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
