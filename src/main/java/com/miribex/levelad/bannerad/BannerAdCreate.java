package com.miribex.levelad.bannerad;

import android.content.Context;

public class BannerAdCreate {

    public static PicsJoinBannerAd creatBannerAd(Context context, String adtype, String pid) {
        PicsJoinBannerAd picsJoinAd;
        // Any unrecognised ad type falls back to AppLovin, so this never returns null; a null
        // adtype throws in the string switch.
        switch (adtype) {
            case "admob":
                picsJoinAd = new PicsJoinAdPartAdmob(pid);
                break;
            case "applovin":
                picsJoinAd = new PicsJoinAdPartApplovin(pid);
                break;
            default:
                picsJoinAd = new PicsJoinAdPartApplovin(pid);// 默认 ApplLovin
                break;
        }
        return picsJoinAd;
    }
}
