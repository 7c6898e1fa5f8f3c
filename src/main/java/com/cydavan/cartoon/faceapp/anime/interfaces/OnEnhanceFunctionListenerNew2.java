package com.cydavan.cartoon.faceapp.anime.interfaces;

import android.graphics.Bitmap;

/**
 * What the second flow's controllers ask of their screens: onEnhanceSuccess when processing is done,
 * onEnhanceApplySuccess when the result may be saved.
 */
public interface OnEnhanceFunctionListenerNew2 {
    /**
     * Adds onEnhanceSuccess to OnEnhanceFunctionListener's methods; the others have identical
     * signatures.
     */
    void onEnhanceProcessCanced();

    void onEnhanceApplySuccess(Bitmap bitmap);

    void onEnhanceSuccess(Bitmap bitmap);

    void onBackToAIList();

    void onReselectPic();
}
