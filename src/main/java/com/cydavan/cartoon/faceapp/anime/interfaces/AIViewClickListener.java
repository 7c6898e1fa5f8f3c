package com.cydavan.cartoon.faceapp.anime.interfaces;

/**
 * Clicks of the AI effect screen's pages (preview, result, stop dialog), handled by its controller.
 */
public interface AIViewClickListener {
    /**
     * Holds the methods of AIProcessClickListener and AIResultClickListener with identical
     * signatures, so one implementation satisfies all three.
     */
    void onBtnVerifyClick();

    void onReselectPic();

    void onAIPicShowBackClick();

    void onAIResultSaveClick();

    void onAIResultContactTouchDown();

    void onAIResultContactTouchUp();

    void onAIProcessStopConfirm();

    void onAIResultBackConfirm();
}
