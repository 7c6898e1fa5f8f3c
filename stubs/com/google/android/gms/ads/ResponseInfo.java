// Stand-in for AdMob (play-services-ads): which adapter served an ad.
package com.google.android.gms.ads;

public class ResponseInfo {
    /** The stand-in's blank ads come from no mediation adapter. */
    public String getMediationAdapterClassName() {
        return null;
    }
}
