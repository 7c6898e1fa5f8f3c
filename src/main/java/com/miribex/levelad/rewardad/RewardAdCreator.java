/*
 * Builds a rewarded ad from an SDK name. "applovin" gives PicsJoinRewardAdApplovin, and "admob" or
 * any other name gives PicsJoinRewardAdPartAdmob.
 */
package com.miribex.levelad.rewardad;

import android.content.Context;

public class RewardAdCreator {

    /**
     * @param name ad sdk name
     * @param pid ad pid
     */
    public static PicsJoinRewardAd creatAd(Context context, String name, String pid) {
        // name must not be null, because a switch on a null String throws NullPointerException.
        switch (name) {
            case "admob":
                return  new PicsJoinRewardAdPartAdmob(context, pid);

            case "applovin":
                return  new PicsJoinRewardAdApplovin(pid);

            default:
                return new PicsJoinRewardAdPartAdmob(context, pid);
        }
    }
}
