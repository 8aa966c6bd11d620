// Stand-in for AppsFlyer's ad revenue reporting: it logs all it is given instead of sending it.
package com.appsflyer.adrevenue;

import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.Map;

public class AppsFlyerAdRevenue {

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency, double revenue, Map<String, String> additionalParameters) {
        Log.i("AppsFlyer", monetizationNetwork + " " + mediationNetwork + " " + revenue + " " + currency + " " + additionalParameters);
    }
}
