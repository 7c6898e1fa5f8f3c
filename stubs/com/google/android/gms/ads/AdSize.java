// Stand-in for AdMob (play-services-ads): a banner size.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** The anchored adaptive banner: as wide as asked, 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Always 50 dp here, and the width is dropped; AdMob works the height out from the device
        // and width.
        return new AdSize(50);
    }

    /** In dp. */
    public int getHeight() {
        return height;
    }
}
