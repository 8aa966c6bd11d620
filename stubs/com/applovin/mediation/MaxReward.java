// Stand-in for the reward that a MAX rewarded ad grants.
package com.applovin.mediation;

public class MaxReward {
}
