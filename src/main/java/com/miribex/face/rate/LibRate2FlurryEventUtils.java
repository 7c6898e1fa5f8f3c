/*
 * Logs a Flurry analytics event carrying one key/value parameter, used by the rating flow for its
 * tracking calls.
 */
package com.miribex.face.rate;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class LibRate2FlurryEventUtils {
    public static void sendFlurryEvent(String eventName, String eventKey, String eventValue) {
        // A null or empty name, key or value drops the event without logging.
        if (!(TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventKey) || TextUtils.isEmpty(eventValue))) {
            Map<String, String> map = new HashMap<>();
            map.put(eventKey, eventValue);
            FlurryAgent.logEvent(eventName, map);
        }
    }
}
