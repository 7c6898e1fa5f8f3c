// Stand-in for AppLovin MAX (applovin-sdk): why a load or display failed.
package com.applovin.mediation;

public interface MaxError {
    MaxAdWaterfallInfo getWaterfall();

    String getAdLoadFailureInfo();
}
