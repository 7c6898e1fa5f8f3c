/*
 * Builds a native ad object from an SDK name. "applovin" gives PicsJoinNativeAdPartApplovin, and
 * "admob" or any other name gives NativeAdPartAdmob.
 */
package com.miribex.levelad.nativead;

import android.content.Context;

public class NativeAdCreator {
    /**
     * @param name ad sdk name
     * @param pid ad pid
     */
    public static INativeAd creatNatvie(Context context, String name, String pid) {
        // name must not be null, because a switch on a null String throws NullPointerException.
        switch (name) {
            case "admob":
                return  new NativeAdPartAdmob(context, pid);
            case "applovin":
                return new PicsJoinNativeAdPartApplovin(pid);
            default:
                return  new NativeAdPartAdmob(context, pid);
        }
    }
}
