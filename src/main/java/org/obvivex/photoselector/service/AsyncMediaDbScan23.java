/*
 * Each execute call starts a new thread that runs the scan and posts its result, which may be
 * null, to the main looper. The listener is read only when the posted runnable runs, so a listener
 * set or cleared before then decides who gets the result.
 */
package org.obvivex.photoselector.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Runs one media scan on its own thread and hands the result to the listener on the main thread. */
public class AsyncMediaDbScan23 {
    private final Context mContext;
    private final MediaDbScan mScan;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnMediaDbScanListener mListener;

    public AsyncMediaDbScan23(Context context, MediaDbScan scan) {
        mContext = context;
        mScan = scan;
    }

    public void setOnMediaDbScanListener(OnMediaDbScanListener listener) {
        mListener = listener;
    }

    public void execute() {
        // A new thread per call: two execute calls run two scans side by side, and each delivers
        // its own result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaBucket buckets = mScan.scan(mContext);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onMediaDbScanFinish(buckets);
                        }
                    }
                });
            }
        }).start();
    }
}
