/*
 * Base for downscaling a bitmap before upload. A subclass's getScale computes scaleToRequest, and
 * getScaledBmp applies it to both axes.
 */
package com.cydavan.cartoon.faceapp.anime.aiprocess;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public abstract class RequestToSever {

    //上传下载用的scale
    float scaleToRequest = 1.0f;

    //只是为了返回图片的缩放值作为提示用
    public abstract float getScale(Bitmap srcBmp, long severLimit);

    /**
     * Null input returns null. If getScale was never called, the default of 1.0 keeps full size. A
     * scale of 0.5 turns 4000x3000 into 2000x1500.
     */
    public Bitmap getScaledBmp(Bitmap srcbitmap) {

        if (srcbitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int originWidth = srcbitmap.getWidth();
        int originHeight = srcbitmap.getHeight();

        matrix.preScale(this.scaleToRequest, this.scaleToRequest);
        Bitmap requestBmp = Bitmap.createBitmap(srcbitmap, 0, 0, originWidth, originHeight, matrix, false);

        if (!requestBmp.equals(srcbitmap)) {
        }

        return requestBmp;


    }
}
