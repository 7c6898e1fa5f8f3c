// Stand-in for AdMob (play-services-ads): the reward the user earned.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here; AdMob's RewardItem also gives the reward's amount and type.
 */
public interface RewardItem {
}
