/*
 * Each asyncBitmapCrop call starts its own thread. decode reads the bounds first, then decodes
 * with a power-of-two subsample, then scales down exactly if the image is still too big. Any
 * exception becomes a null result, and the listener is called on the worker thread, not the main
 * thread.
 */
package org.obvivex.sysutillib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image off the main thread so that its longer side is at most the given size. Takes
 * content:// and file:// Uris and plain file paths parsed as Uris.
 */
public class AsyncBitmapCropExecute {

    public static void asyncBitmapCrop(final Context context, final Uri uri, final int maxSide, final OnBitmapCropListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    bmp = decode(context, uri, maxSide);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is called after a failure too, so callers that touch views must
                // post to the main thread themselves.
                listener.onBitmapCropFinish(bmp);
            }
        }).start();
    }

    private static Bitmap decode(Context context, Uri uri, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass returns no bitmap but fills outWidth and outHeight. The stream is
        // opened again for the second pass.
        decodeStream(context, uri, options);
        int side = Math.max(options.outWidth, options.outHeight);
        // An image that cannot be read reports sizes of 0 or less and gives null.
        if (side <= 0) {
            return null;
        }
        // Subsample by powers of two while the result stays at least maxSide, then scale exactly.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Example: side 4000 and maxSide 1000. 2000 ≥ 1000 gives 2, 1000 ≥ 1000 gives 4, 500 stops
        // the loop, so the decode is about 1000 and needs no scaling. With side 3000, the loop
        // stops at 2 (750 < 1000), and the 1500 decode is scaled by 0.667.
        while (side / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bmp = decodeStream(context, uri, options);
        if (bmp == null) {
            return null;
        }
        side = Math.max(bmp.getWidth(), bmp.getHeight());
        if (side <= maxSide) {
            return bmp;
        }
        float scale = (float) maxSide / side;
        // max(1, …) keeps a very thin image from rounding one side to 0, which createScaledBitmap
        // rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        // createScaledBitmap may return the same bitmap, which must not be recycled.
        if (scaled != bmp) {
            bmp.recycle();
        }
        return scaled;
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        String scheme = uri.getScheme();
        // A null scheme covers a plain path parsed as a Uri.
        InputStream in = scheme == null || "file".equals(scheme)
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
