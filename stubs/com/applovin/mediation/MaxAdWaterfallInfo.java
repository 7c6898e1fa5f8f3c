// Stand-in for AppLovin MAX (applovin-sdk): the networks tried for a load.
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
}
