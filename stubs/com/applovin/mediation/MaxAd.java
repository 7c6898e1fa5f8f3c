// Stand-in for AppLovin MAX (applovin-sdk): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();
}
