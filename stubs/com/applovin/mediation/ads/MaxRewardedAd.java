// Stand-in for the MAX SDK's rewarded ad; StandInAd does the work and grants the reward.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;

public class MaxRewardedAd extends StandInAd {

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.REWARDED, activity);
    }

    // A new ad a call: each ad manager asks once for each of its ad units.
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // The SDK returns one shared ad per unit instead.
        return new MaxRewardedAd(adUnitId, activity);
    }
}
