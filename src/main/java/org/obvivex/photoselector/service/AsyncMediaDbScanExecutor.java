package org.obvivex.photoselector.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Media scans on a single worker thread, results on the main thread. initThumbLoader makes a new
 * current instance each time, so a scan already queued keeps its own listener; shutdownThumbLoder
 * lets the current instance finish what it was given and drops it.
 */
public class AsyncMediaDbScanExecutor {
    private static AsyncMediaDbScanExecutor sInstance;

    private final Context mContext;
    private final MediaDbScan mScan;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnMediaDbScanListener mListener;

    private AsyncMediaDbScanExecutor(Context context, MediaDbScan scan) {
        // Application context, because the instance sits in a static field and must hold no
        // activity.
        mContext = context.getApplicationContext();
        mScan = scan;
    }

    public static synchronized void initThumbLoader(Context context, MediaDbScan scan) {
        sInstance = new AsyncMediaDbScanExecutor(context, scan);
    }

    /**
     * Null before initThumbLoader and after shutdownThumbLoder.
     */
    public static synchronized AsyncMediaDbScanExecutor getInstance() {
        return sInstance;
    }

    public static synchronized void shutdownThumbLoder() {
        if (sInstance != null) {
            // Queued scans still run. A later execute on this instance is rejected by the
            // shut-down executor.
            sInstance.mExecutor.shutdown();
            sInstance = null;
        }
    }

    public void setOnMediaDbScanListener(OnMediaDbScanListener listener) {
        mListener = listener;
    }

    public void execute() {
        // One worker thread, so scans run one at a time in the order they were asked for.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final MediaBucket buckets = mScan.scan(mContext);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read at delivery, so each result goes to whichever listener is set at
                        // that moment.
                        if (mListener != null) {
                            mListener.onMediaDbScanFinish(buckets);
                        }
                    }
                });
            }
        });
    }
}
