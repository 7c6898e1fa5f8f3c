/*
 * Maps an ad type name from the config to an interstitial source for the given ad unit id: "admob"
 * in any letter case gives the AdMob source, and every other value gives the AppLovin source.
 */
package com.miribex.levelad.intad;

import android.content.Context;

public class IntAdCreator {

    public static PicsJoinIntAd creatIntAd(Context context, String adtype, String pid) {
        PicsJoinIntAd ad = null;
        if (adtype.compareToIgnoreCase("admob") == 0) {
            ad = new PicsJoinIntAdPartAdmob(pid);
        } else {
            switch (adtype) {
                case "admob": {
                    ad = new PicsJoinIntAdPartAdmob(pid);
                    break;
                }
                case "applovin": {
                    ad = new PicsJoinIntAdPartApplovin(pid);
                    break;
                }
                // Unknown or misspelled types fall back to AppLovin rather than failing.
                default: {
                    ad = new PicsJoinIntAdPartApplovin(pid);
                    break;
                }
            }
        }
        return ad;
    }
}
