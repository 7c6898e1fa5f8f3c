package com.miribex.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AdFlurryPointUtil {

    /**
     * Sends one Flurry event with a single key and value.
     */
    public static void sendFlurryPoint(String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        // HashMap accepts a null key or value. The map always holds exactly one entry.
        params.put(key, value);
        FlurryAgent.logEvent(event, params);
    }
}
