package com.cydavan.cartoon.faceapp.anime.interfaces;

import android.graphics.Bitmap;

/**
 * What the effect controller asks of its screen.
 */
public interface OnEnhanceFunctionListener {
    /**
     * Unlike OnEnhanceFunctionListenerNew2, this has no separate onEnhanceSuccess call.
     */
    void onEnhanceApplySuccess(Bitmap bitmap);

    void onEnhanceProcessCanced();

    void onBackToAIList();

    void onReselectPic();
}
