package com.cydavan.cartoon.faceapp.anime.interfaces;

/**
 * Clicks of the preview page and the stop dialog.
 */
public interface AIProcessClickListener {
    /**
     * Signatures match AIViewClickListener's, so one class can implement both.
     */
    void onBtnVerifyClick();

    void onReselectPic();

    void onAIPicShowBackClick();

    void onAIProcessStopConfirm();
}
