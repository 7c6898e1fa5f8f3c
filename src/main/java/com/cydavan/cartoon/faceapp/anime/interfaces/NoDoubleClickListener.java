package com.cydavan.cartoon.faceapp.anime.interfaces;

import android.view.View;

/**
 * A click listener that ignores a click coming within the given interval of the last one it let through.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private final long interval;
    private long lastClickTime;

    public NoDoubleClickListener(long intervalMs) {
        this.interval = intervalMs;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // A click at exactly the interval passes. Ignored clicks leave lastClickTime alone, so the
        // window counts from the last accepted click.
        if (now - lastClickTime >= interval) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
