// Stand-in for a MAX ad: one loaded ad of a unit, served by the stand-in network "AppLovin"
// at a revenue of 0.001 USD an impression.
package com.applovin.mediation;

public class MaxAd {

    private final String adUnitId;

    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public double getRevenue() { return 0.001; }

    public String getNetworkName() { return "AppLovin"; }

    public MaxAdFormat getFormat() { return format; }

    public String getAdUnitId() { return adUnitId; }
}
