/*
 * The shared instance is used in order: setData, setOnSaveDoneListener, execute. execute copies
 * the fields into locals, so a later setData does not touch a queued job, and the single worker
 * runs jobs in order. The static save is the common write step, also used by
 * AsyncSaveImagesToSdImpl for each image: SaveToSD supplies the target Uri, and the bitmap is
 * compressed into the stream that ContentResolver opens for it.
 */
package org.obvivex.sysutillib.bitmap.output.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes one bitmap into a new MediaStore row on a worker thread and reports on the main thread.
 * The shared instance is made on first use and dropped by shutdownLoder.
 */
public class AsyncSaveToSdImpl {
    private static AsyncSaveToSdImpl instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Bitmap bmp;
    private String fileName;
    private SaveDIR saveDIR;
    private String dirPath;
    private Bitmap.CompressFormat type;
    private SaveDoneListener listener;

    public static synchronized AsyncSaveToSdImpl getInstance() {
        if (instance == null) {
            instance = new AsyncSaveToSdImpl();
        }
        return instance;
    }

    public static synchronized void shutdownLoder() {
        if (instance != null) {
            instance.executor.shutdown();
            // Saves already queued still run and report. getInstance after this builds a new
            // instance.
            instance = null;
        }
    }

    public void setData(Context context, Bitmap bmp, String fileName, SaveDIR saveDIR, String dirPath, Bitmap.CompressFormat type) {
        this.context = context;
        this.bmp = bmp;
        this.fileName = fileName;
        this.saveDIR = saveDIR;
        this.dirPath = dirPath;
        this.type = type;
    }

    public void setOnSaveDoneListener(SaveDoneListener listener) {
        this.listener = listener;
    }

    public void execute() {
        final Context c = context;
        // The bitmap is kept by reference, not copied, so the caller must not recycle it before
        // the save is done.
        final Bitmap b = bmp;
        final String name = fileName;
        final SaveDIR dir = saveDIR;
        final String folder = dirPath;
        final Bitmap.CompressFormat format = type;
        final SaveDoneListener l = listener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception, not only IOException, goes to onSavingException on the main
                    // thread.
                    final Uri uri = save(c, b, name, dir, folder, format);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onSaveDone(uri);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onSavingException(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Inserts the row through SaveToSD.getSaveToSDUri and compresses the bitmap into its stream.
     */
    static Uri save(Context context, Bitmap bmp, String fileName, SaveDIR dir, String folder, Bitmap.CompressFormat type) throws IOException {
        Uri uri = SaveToSD.getSaveToSDUri(context, fileName, dir, folder, type);
        // A missing Uri is turned into an IOException so that every failure reaches callers the
        // same way.
        if (uri == null) {
            throw new IOException("no media store row for " + fileName);
        }
        OutputStream os = context.getContentResolver().openOutputStream(uri);
        try {
            // The quality 100 matters only for lossy formats such as JPEG. A false result from
            // compress becomes an IOException.
            if (!bmp.compress(type, 100, os)) {
                throw new IOException("could not write " + fileName);
            }
        } finally {
            // The stream is closed even when compress fails or throws.
            os.close();
        }
        return uri;
    }
}
