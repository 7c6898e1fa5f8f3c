/*
 * Callbacks fired by the result page; AIViewClickListener declares the same four.
 */
package com.cydavan.cartoon.faceapp.anime.interfaces;

/**
 * Clicks of the result page.
 */
public interface AIResultClickListener {
    void onAIResultSaveClick();

    void onAIResultContactTouchDown();

    void onAIResultContactTouchUp();

    void onAIResultBackConfirm();
}
