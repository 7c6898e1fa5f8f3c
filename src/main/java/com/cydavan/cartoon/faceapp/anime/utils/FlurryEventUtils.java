/*
 * Sends analytics events through FlurryAgent, each with a single key/value parameter. The button
 * helper maps the current button label to a fixed event value.
 */
package com.cydavan.cartoon.faceapp.anime.utils;

import android.text.TextUtils;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryEventUtils {
    public static void sendFlurryEvent(String category,String key,String value){
        // The event is dropped if the category, key or value is null or empty, so nothing is
        // logged with a partial parameter.
        if (!TextUtils.isEmpty(category)&&!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value)){
            Map<String, String> params = new HashMap<>();
            params.put(key, value);
            FlurryAgent.logEvent(category, params);
        }

    }
    /**
     * Labels are compared exactly and case-sensitively, and any other text, such as "Free x3",
     * logs nothing.
     */
    public static void sendFlurryButtonContentEvent(Button vertifyBtn){
        if (vertifyBtn.getText().equals("Get")){
            sendFlurryEvent("AI_AD_video_Use","AI_AD_video_Use","AI_ad_introduce_show_Go");
        }else if (vertifyBtn.getText().equals("Retry")){
            sendFlurryEvent("AI_AD_video_Use","AI_AD_video_Use","AI_ad_introduce_show_Retry");
        }else if (vertifyBtn.getText().equals("Free x1")){
            sendFlurryEvent("AI_AD_video_Use","AI_AD_video_Use","AI_ad_introduce_show_Freex1");
        }else if (vertifyBtn.getText().equals("Free x2")){
            sendFlurryEvent("AI_AD_video_Use","AI_AD_video_Use","AI_ad_introduce_show_Freex2");
        }
    }
}
