// Stand-in for the MAX SDK's banner view; StandInAd does the loading.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {

    private final StandInAd ad;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new StandInAd(adUnitId, MaxAdFormat.BANNER, activity);
    }

    public void setListener(MaxAdViewAdListener listener) {
        ad.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        ad.setRevenueListener(revenueListener);
    }

    public void loadAd() {
        ad.loadAd();
    }

    /**
     * Only logs here; in the SDK this starts the banner's timed reloads, and stopAutoRefresh stops
     * them.
     */
    public void startAutoRefresh() {
        Log.i("MaxAd", "banner auto refresh on");
    }

    public void stopAutoRefresh() {
        Log.i("MaxAd", "banner auto refresh off");
    }
}
