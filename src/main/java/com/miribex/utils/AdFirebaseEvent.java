package com.miribex.utils;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdFirebaseEvent {

    /**
     * Logs the impression of an AppLovin MAX ad with its revenue to Firebase as "ad_impression";
     * a null ad logs nothing.
     */
    public static void logMaxAdEvent(Context context, MaxAd ad) {
        if (ad == null) {
            return;
        }
        Bundle params = new Bundle();
        // The platform is fixed because only MAX ads come through here.
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_unit_name", ad.getAdUnitId());
        params.putDouble("value", ad.getRevenue());
        // Currency is always sent as USD, whatever the network.
        params.putString("currency", "USD");
        FirebaseAnalytics.getInstance(context).logEvent("ad_impression", params);
    }
}
