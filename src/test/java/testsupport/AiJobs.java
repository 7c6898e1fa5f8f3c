package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.shadows.ShadowLooper;

/** Steps the AI job of a processing screen (ProcessActivity, ProcessActivityNew2) under Robolectric. */
public final class AiJobs {

    private AiJobs() {
    }

    /** Runs the AI job's thread one status interval (3 s) at a time until the job has ended, then the main looper. */
    public static void runJob(Object screen) throws Exception {
        // Runs the tasks already due on the AI thread before the loop checks the job state.
        ShadowLooper looper = shadowOf(aiThread(screen).getLooper());
        looper.idle();
        Object timer = field(field(field(screen, "mEnhanceExcute"), "mInnerAIViewController"), "mAIProcessingMinTimer");
        // mTaskBState -1 means the job is still running; at most 100 steps, about 5 s of real time
        // and 300 s of looper time.
        for (int i = 0; i < 100 && (int) field(timer, "mTaskBState") == -1; i++) {
            Thread.sleep(50);   // the server's worker runs in real time
            looper.idleFor(Duration.ofSeconds(3));
        }
        assertTrue("the job ended", (int) field(timer, "mTaskBState") != -1);
        // Runs what the job's end posted to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
    }

    public static HandlerThread aiThread(Object screen) throws Exception {
        Object o = field(field(screen, "mEnhanceExcute"), "mInnerAIViewController");
        for (String name : new String[]{"mAIProcessingMinTimer", "mAIProcess", "mAiEnhanceProcess", "mHandlerThread"}) {
            o = field(o, name);
        }
        return (HandlerThread) o;
    }

    /** A private field of the object or of one of its superclasses. */
    public static Object field(Object o, String name) throws Exception {
        // Walks up the class chain; past the top class the NoSuchFieldException is rethrown.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** 64x48: the left half light, the right half dark blue. */
    public static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) b.setPixel(x, y, x < 32 ? 0xFFF0E060 : 0xFF3050A0);
        }
        return b;
    }
}
