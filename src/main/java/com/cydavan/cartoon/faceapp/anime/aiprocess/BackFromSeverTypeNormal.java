/*
 * Shrinks a server result by 1/scaleToRestore when that factor is above 1. Otherwise, or if
 * scaling throws, the input bitmap is returned unchanged.
 */
package com.cydavan.cartoon.faceapp.anime.aiprocess;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BackFromSeverTypeNormal extends BackFromSever {

    @Override
    public float getScale(Bitmap outputBmp,int minEdge) {

        return getScaleToRestore();

    }

    @Override
    public Bitmap getResultBmp(Bitmap outputBmp) {

        try {
            float scaleRestore = getScaleToRestore();
            // For example, a factor of 2 turns 2000x1000 into 1000x500. Factors of 1 or less never
            // enlarge the image.
            if(scaleRestore > 1)
            {
                Matrix matrix = new Matrix();
                float scale = 1.0f / scaleRestore;
                matrix.preScale(scale, scale);
                Bitmap resultBmp = Bitmap.createBitmap(outputBmp, 0, 0, outputBmp.getWidth(), outputBmp.getHeight(), matrix, false);

                // The input is recycled only when a distinct new bitmap was produced. Callers must
                // not use the passed bitmap after this call returns.
                if (resultBmp != null && !resultBmp.isRecycled()) {
                    if (outputBmp != resultBmp) {
                        outputBmp.recycle();
                    }
                }
                return resultBmp;
            }

            return outputBmp;

        }catch (Exception e)
        {
            return outputBmp;
        }


    }


}
