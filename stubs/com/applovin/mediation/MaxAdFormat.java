// Stand-in for AppLovin MAX (applovin-sdk): the banner formats and their heights.
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(50);
    public static final MaxAdFormat MREC = new MaxAdFormat(250);

    private final int height;

    private MaxAdFormat(int height) {
        this.height = height;
    }

    /** Height in dp. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        // Ignores activity; the SDK sizes adaptive banners to the screen.
        return new AppLovinSdkUtils.Size(height);
    }
}
