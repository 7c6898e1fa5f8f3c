/*
 * Keeps a count of remaining free uses in preferences, stored as text with the same name for both
 * file and key. reSetFreeTimes writes the in-memory total (2 unless setTotalFreeTimes changed it)
 * into that counter. getFreeTimes reads it back, and subtractFreeTims decrements it.
 */
package com.cydavan.cartoon.faceapp.anime.utils;

import android.content.Context;

import org.obvivex.sysutillib.sysutillib.PreferencesUtil;

public class AIViewConfig {
    public static int VIEW_CLICK_INTERNAL = 1500;
    private static int totalFreeTimes = 2;

    public static String getNativeAdStyle() {
        return "1";
    }

    public static int getTimeOverTime() {
        return 15;
    }

    public static int getTotalFreeTimes() {
        return totalFreeTimes;
    }
    public static void setTotalFreeTimes(int totalFreeTimes) {
        AIViewConfig.totalFreeTimes = totalFreeTimes;
    }

    /**
     * A missing value or unparsable text reads as 0, so a caller cannot tell an unset counter from
     * one that is used up.
     */
    public static int getFreeTimes(Context context){
        int t = 0;
        try {
            String value = PreferencesUtil.get(context, "ai_free_times", "ai_free_times");
            if(value != null){
                t = Integer.parseInt(value);
            }
        }catch (Exception e){
            t = 0;
        }
        return t;
    }

    public static void reSetFreeTimes(Context context){
        try {
            PreferencesUtil.save(context, "ai_free_times", "ai_free_times", ""+getTotalFreeTimes());
        }catch (Exception e){

        }
    }

    /**
     * Clamps at zero: a stored 2 becomes 1, while 0 or an unreadable value is written back as 0.
     */
    public static void subtractFreeTims(Context context){
        try {
            int t = getFreeTimes(context);
            if(t >= 1){
                t = t - 1;
            }else {
                t = 0;
            }
            PreferencesUtil.save(context, "ai_free_times", "ai_free_times", ""+t);
        }catch (Exception e){
        }
    }

    public static void showStateToast(Context context, String text) {
    }
}
