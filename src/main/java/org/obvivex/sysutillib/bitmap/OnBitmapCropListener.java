package org.obvivex.sysutillib.bitmap;

import android.graphics.Bitmap;

/**
 * Called on the worker thread with the decoded bitmap, or null when the image could not be read.
 */
public interface OnBitmapCropListener {
    /**
     * bmp may be null, so check it before use.
     */
    void onBitmapCropFinish(Bitmap bmp);
}
