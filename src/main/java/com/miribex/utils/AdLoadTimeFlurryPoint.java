package com.miribex.utils;

import android.os.SystemClock;

/**
 * Times one ad load and sends the time to Flurry: the event "ad_loadtime_" + adKind (e.g.
 * "ad_loadtime_N" for native), keyed by the ad type and placement, with the result and the
 * seconds taken, e.g. "succ_3".
 */
public class AdLoadTimeFlurryPoint {

    private final String adKind;
    private final String adtype;
    private final String partname;
    private long startTime;

    public AdLoadTimeFlurryPoint(String adKind, String adtype, String partname) {
        this.adKind = adKind;
        this.adtype = adtype;
        this.partname = partname;
    }

    public void startLoad() {
        // elapsedRealtime ignores wall-clock changes and keeps counting during deep sleep.
        startTime = SystemClock.elapsedRealtime();
    }

    public void endLoad(boolean success) {
        // Integer division truncates, so 3999 ms gives 3. Calling endLoad without startLoad
        // measures from boot.
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        AdFlurryPointUtil.sendFlurryPoint("ad_loadtime_" + adKind, adtype + "_" + partname,
                (success ? "succ_" : "fail_") + seconds);
    }
}
