/*
 * Callers use the shared instance in order: setData, setOnSaveMoreDoneListener, execute. execute
 * copies the settings, and the map into a LinkedHashMap, so a later setData does not change a job
 * already queued. Jobs run one at a time on the worker thread. Each entry goes through
 * AsyncSaveToSdImpl.save, and either all Uris or the first exception is posted to the main thread.
 */
package org.obvivex.sysutillib.bitmap.output.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes several bitmaps, each under its map key as file name, on a worker thread and reports
 * their Uris in the map's order on the main thread. The shared instance is made on first use and
 * dropped by shutdownLoder.
 */
public class AsyncSaveImagesToSdImpl {

    public interface SaveMoreDoneListener {
        void onSaveMoreDone(List<Uri> path);

        void onSavingMoreException(Exception e);
    }

    private static AsyncSaveImagesToSdImpl instance;

    /**
     * With one worker thread, queued jobs run in the order execute was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Map<String, Bitmap> bmps;
    private SaveDIR saveDIR;
    private String dirPath;
    private Bitmap.CompressFormat type;
    private boolean isRecycleBmp;
    private SaveMoreDoneListener listener;

    public static synchronized AsyncSaveImagesToSdImpl getInstance() {
        if (instance == null) {
            instance = new AsyncSaveImagesToSdImpl();
        }
        return instance;
    }

    public static synchronized void shutdownLoder() {
        if (instance != null) {
            // shutdown still runs jobs already queued. The next getInstance builds a new instance
            // with its own thread.
            instance.executor.shutdown();
            instance = null;
        }
    }

    public void setData(Context context, Map<String, Bitmap> bmps, SaveDIR saveDIR, String dirPath, Bitmap.CompressFormat type, boolean isRecycleBmp) {
        this.context = context;
        this.bmps = bmps;
        this.saveDIR = saveDIR;
        this.dirPath = dirPath;
        this.type = type;
        this.isRecycleBmp = isRecycleBmp;
    }

    public void setOnSaveMoreDoneListener(SaveMoreDoneListener listener) {
        this.listener = listener;
    }

    public void execute() {
        final Context c = context;
        // The Uri list follows the iteration order the given map had when execute ran.
        final Map<String, Bitmap> images = new LinkedHashMap<>(bmps);
        final SaveDIR dir = saveDIR;
        final String folder = dirPath;
        final Bitmap.CompressFormat format = type;
        final boolean recycle = isRecycleBmp;
        // The listener is captured here, so it must be set before execute.
        final SaveMoreDoneListener l = listener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Uri> uris = new ArrayList<>();
                    for (Map.Entry<String, Bitmap> e : images.entrySet()) {
                        // The first failure ends the loop. Images written before it stay saved,
                        // later ones are not written, and the listener gets only the exception,
                        // not the Uris already made.
                        uris.add(AsyncSaveToSdImpl.save(c, e.getValue(), e.getKey(), dir, folder, format));
                        // A bitmap is recycled only after it was written. After a failure, the
                        // failing bitmap and those after it are left as they are.
                        if (recycle) {
                            e.getValue().recycle();
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onSaveMoreDone(uris);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onSavingMoreException(e);
                        }
                    });
                }
            }
        });
    }
}
