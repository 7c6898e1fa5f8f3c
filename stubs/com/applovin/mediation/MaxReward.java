// Stand-in for AppLovin MAX (applovin-sdk): the reward the user earned.
package com.applovin.mediation;

public interface MaxReward {
}
