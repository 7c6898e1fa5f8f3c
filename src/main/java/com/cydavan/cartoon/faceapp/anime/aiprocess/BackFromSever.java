/*
 * Base for returning a server output bitmap to its display size. scaleToRestore defaults to 1.0,
 * meaning no change, and is read by subclasses.
 */
package com.cydavan.cartoon.faceapp.anime.aiprocess;

import android.graphics.Bitmap;

public abstract class BackFromSever {

    //上传下载用的scale
    private float scaleToRestore = 1.0f;

    //只是为了返回图片的缩放值作为提示用
    public abstract float getScale(Bitmap bmp, int minEdge);

    public abstract Bitmap getResultBmp(Bitmap bitmap);

    public float getScaleToRestore() {
        return scaleToRestore;
    }

    public void setScaleToRestore(float scaleToRestore) {
        this.scaleToRestore = scaleToRestore;
    }
}
