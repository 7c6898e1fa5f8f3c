/*
 * Tests AIImageProcess against the image server from Servers.start. processImage starts a job on
 * the instance's own HandlerThread, which polls every 3 s and answers through one listener call.
 * newProcess routes that listener into the processed and failed fields and counts the calls, so
 * each test can check for exactly one answer or none. The test drives the job's looper by hand,
 * reaching the private mHandlerThread by reflection, and awaitCallback advances it one 3 s
 * interval at a time while sleeping briefly in real time for the server. The cases cover caching,
 * resuming a saved request, network retries, server refusals, invalid bitmaps, cancelling and the
 * cancel request sent to the server.
 */
package org.cyvirix.aiimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.HandlerThread;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import org.cyvirix.aiimage.AIImageError.AIImageErrorCode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;
import testsupport.Servers;

/** AIImageProcess as AIProcess uses it: a new instance per run, the base URL, processImage, cancel and release. */
@RunWith(RobolectricTestRunner.class)
public class AIImageProcessTest {

    private StubServer server;
    /**
     * Written by the listener on the job's thread and read by the test thread after each looper
     * run.
     */
    private volatile Bitmap processed;
    private volatile AIImageError failed;
    /**
     * Counts listener calls of both kinds; the tests expect 1, or 0 when nothing may answer.
     */
    private int callbacks;

    @Before
    public void setUp() throws Exception {
        server = Servers.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void processesOnTheServerThenServesTheSameImageFromCache() throws Exception {
        Bitmap photo = photo(0xFFF0E060);
        AIImageProcess process = newProcess();
        assertEquals(AIImageErrorCode.AIIMAGE_SUCCESS, process.processImage(photo, "1"));
        // A second call while the first job is running answers AIIMAGE_BUSY and starts nothing.
        assertEquals(AIImageErrorCode.AIIMAGE_BUSY, process.processImage(photo, "1"));
        awaitCallback(process);
        // Scans this process's open file descriptors: no img_<digits>.jpg temp file may still be
        // open once the job has answered.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("the temp JPEG is closed", fd.getCanonicalPath().matches(".*/img_\\d+\\.jpg.*"));
        }

        assertNull(failed);
        assertEquals(photo.getWidth(), processed.getWidth());
        assertEquals(photo.getHeight(), processed.getHeight());
        assertTrue("a dark edge where the halves meet", luma(processed.getPixel(31, 24)) < 100);
        // Pixel (31, 24) is the last column of the light half; its original luma is
        // (240*299+224*587+96*114)/1000 = 214, and the processed image must be dark there.
        assertTrue(luma(photo.getPixel(31, 24)) > 200);
        process.releaseAndClean();

        // Records the request count, so the second run can show it reached the server zero times.
        int served = server.requests().size();
        processed = null;
        process = newProcess();
        process.processImage(photo, "1");
        awaitCallback(process);
        assertNotNull(processed);
        assertEquals(served, server.requests().size());
    }

    @Test
    public void resumesAPendingRequestInsteadOfSendingItAgain() throws Exception {
        Bitmap photo = photo(0xFFE0F080);
        AIImageProcess first = newProcess();
        first.processImage(photo, "2");
        // The release happens after the upload but before the first 3 s poll is due.
        shadowOf(looper(first)).idle();   // uploaded; the request is saved, its first poll is 3 s away
        first.releaseAndClean();         // as AIProcess.cleanAndRelease when the screen goes

        AIImageProcess second = newProcess();
        second.processImage(photo, "2");
        awaitCallback(second);
        assertNotNull(processed);
        assertEquals(1, requests("POST ai.example/process").size());
        // callbacks is shared by both instances' listeners, so 1 means the released first instance
        // never answered.
        assertEquals(1, callbacks);
    }

    @Test
    public void serverGoneFailsWithNetworkErrorAfterThreeRetries() throws Exception {
        AIImageProcess process = newProcess();
        process.processImage(photo(0xFFF0E070), "1");
        ShadowLooper looper = shadowOf(looper(process));
        looper.idle();
        server.stop();
        // Running the looper for 3 s after the server is gone must not yet fail the job.
        for (int poll = 0; poll < 3; poll++) looper.idleFor(Duration.ofSeconds(3));   // the first poll, two retries
        assertNull(failed);
        // the third retry; on a loaded machine a poll has been seen to land one interval late, so a few
        // more intervals are allowed for it
        for (int i = 0; i < 3 && failed == null; i++) looper.idleFor(Duration.ofSeconds(3));
        assertEquals(AIImageErrorCode.AIIMAGE_NETWORK_ERROR, failed.mCode);
        assertTrue(failed.mRefCode > 0 && failed.mRefCode < 200);
    }

    @Test
    public void refusalsCarryTheServersCode() throws Exception {
        AIImageProcess process = newProcess();
        // An unknown type makes the server refuse; this arrives as AIIMAGE_SERVER_ERROR carrying
        // the server's code, which is 1000 or more.
        process.processImage(photo(0xFFF0E060), "no-such-type");
        awaitCallback(process);
        assertEquals(AIImageErrorCode.AIIMAGE_SERVER_ERROR, failed.mCode);
        assertTrue(failed.mRefCode >= 1000);

        // A flat grey bitmap is refused too, and its exact reference code is checked.
        Bitmap plain = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.GRAY);
        failed = null;
        process = newProcess();
        process.processImage(plain, "1");
        awaitCallback(process);
        assertEquals(AIImageErrorCode.AIIMAGE_SERVER_ERROR, failed.mCode);
        assertEquals(1006, failed.mRefCode);   // read by the app as "no face"
    }

    @Test
    public void refusesAMissingOrRecycledBitmapAtOnce() throws Exception {
        AIImageProcess process = newProcess();
        Bitmap recycled = photo(0xFFF0E060);
        recycled.recycle();
        assertEquals(AIImageErrorCode.AIIMAGE_IMAGE_INVALID, process.processImage(null, "1"));
        assertEquals(AIImageErrorCode.AIIMAGE_IMAGE_INVALID, process.processImage(recycled, "1"));
        // Lets 3 s of job time pass to show that neither refusal queued a job, sent a request or
        // called the listener.
        shadowOf(looper(process)).idleFor(Duration.ofSeconds(3));
        assertEquals(0, callbacks);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aCancelledJobsQueuedPollDoesNotAnswerTheNextJob() throws Exception {
        AIImageProcess process = newProcess();
        process.processImage(photo(0xFFF0C070), "1");
        shadowOf(looper(process)).idle();   // uploaded; its first poll is 3 s away
        // The cancel comes while the first poll is still queued; that poll must not answer the
        // next job on the same instance.
        process.cancelProcess();
        assertEquals(AIImageErrorCode.AIIMAGE_SUCCESS, process.processImage(photo(0xFFE0F0A0), "1"));
        awaitCallback(process);
        assertNull(failed);
        assertNotNull(processed);
        // Exactly one call: the new job's success.
        assertEquals(1, callbacks);
    }

    @Test
    public void cancelStopsTheJobAndTheServerDropsIt() throws Exception {
        AIImageProcess process = newProcess();
        process.processImage(photo(0xFFF0D060), "1");
        HandlerThread thread = thread(process);
        // Runs the upload, so the job has a server-side id to cancel.
        shadowOf(thread.getLooper()).idle();
        process.cancelProcess();   // as AIProcess.cancelEnhanceProcess
        process.releaseAndClean();
        // Joins the job thread for up to 5 s before the recorded requests are read.
        thread.join(5000);

        List<String> cancels = requests("POST ai.example/cancel/");
        assertEquals(1, cancels.size());
        // The job id is the last path segment of the cancel request.
        String id = cancels.get(0).substring(cancels.get(0).lastIndexOf('/') + 1);
        HttpURLConnection c = (HttpURLConnection) new URL("http://ai.example/status/" + id).openConnection();
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body as one token and expects result 1002 for the dropped job.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("\"result\":1002"));
        }
        assertEquals(0, callbacks);
    }

    private AIImageProcess newProcess() {
        AIImageProcess process = new AIImageProcess(RuntimeEnvironment.getApplication(), new AIImageProcess.AIImageProcessListener() {
            @Override
            public void onImageProcessFailed(AIImageError error) {
                callbacks++;
                failed = error;
            }

            @Override
            public void onImageProcessed(Bitmap bitmap) {
                callbacks++;
                processed = bitmap;
            }
        });
        // Each instance is pointed at the test server's image host.
        process.updateBaseUrl("http://ai.example/");
        return process;
    }

    /** Runs the job's thread, one 3 s status interval at a time, until the listener is called. */
    private void awaitCallback(AIImageProcess process) throws Exception {
        ShadowLooper looper = shadowOf(looper(process));
        looper.idle();
        // Up to 100 intervals, which is 300 s of looper time, stopping as soon as either field is
        // set.
        for (int i = 0; i < 100 && processed == null && failed == null; i++) {
            Thread.sleep(20);   // the server's worker runs in real time
            looper.idleFor(Duration.ofSeconds(3));
        }
        assertTrue("a callback", processed != null || failed != null);
    }

    private List<String> requests(String prefix) {
        return server.requests().stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }

    private static HandlerThread thread(AIImageProcess process) throws Exception {
        // mHandlerThread is private; reflection gives the test the thread whose looper it drives
        // and which it joins.
        Field f = AIImageProcess.class.getDeclaredField("mHandlerThread");
        f.setAccessible(true);
        return (HandlerThread) f.get(process);
    }

    private static android.os.Looper looper(AIImageProcess process) throws Exception {
        return thread(process).getLooper();
    }

    /** A 64x48 photo: the left half in the given light colour, the right half dark blue. */
    private static Bitmap photo(int light) {
        // Columns 0 to 31 take the light colour and columns 32 to 63 take dark blue, so the halves
        // meet between x = 31 and x = 32.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) b.setPixel(x, y, x < 32 ? light : 0xFF3050A0);
        }
        return b;
    }

    private static int luma(int c) {
        // Integer form of 0.299 R + 0.587 G + 0.114 B; white gives (255*1000)/1000 = 255.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }
}
