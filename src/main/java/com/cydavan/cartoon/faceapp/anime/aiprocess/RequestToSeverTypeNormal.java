/*
 * Computes a downscale factor so that the pixel count of the bitmap falls under severLimit, and
 * stores it for getScaledBmp.
 */
package com.cydavan.cartoon.faceapp.anime.aiprocess;

import android.graphics.Bitmap;

public class RequestToSeverTypeNormal extends RequestToSever {

    @Override
    public float getScale(Bitmap srcBmp,long severLimit) {

        if(srcBmp == null || srcBmp.isRecycled())
            return 0;


            int pixel = srcBmp.getHeight() * srcBmp.getWidth();


            float computScale = 1;
            // At exactly the limit, sqrt(1)=1 is not above 1, so the scale stays 1. For 4000x3000
            // = 12,000,000 pixels with a limit of 3,000,000, sqrt(4)=2 becomes 2.01, the scale is
            // about 0.4975, and the result is about 1990x1493.
            if( pixel >= severLimit)
            {
                computScale = (float) Math.sqrt((pixel * 1.0f)/severLimit);
            }

            //需要缩小时再稍微多缩小一点
            computScale = computScale > 1 ? computScale + 0.01f : computScale;
            scaleToRequest = 1.0f / (computScale);
            return scaleToRequest;


    }
}
