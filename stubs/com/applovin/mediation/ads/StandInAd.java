// Stand-in for the MAX SDK's loading and showing of ads, shared by MaxInterstitialAd,
// MaxRewardedAd and MaxAdView. It reaches no ad server: a load is answered on the main looper,
// with an ad while the device has an active network connection and with a failure while it
// has none.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class StandInAd {

    private final String adUnitId;

    private final MaxAdFormat format;

    private final Context context;

    private MaxAdListener listener;

    private MaxAdRevenueListener revenueListener;

    // The loaded ad, ready from its load to the next show; null when none is.
    private MaxAd ad;

    StandInAd(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    Log.i("MaxAd", adUnitId + " load failed");
                    listener.onAdLoadFailed(adUnitId, new MaxError("No network"));
                    return;
                }
                Log.i("MaxAd", adUnitId + " loaded");
                ad = new MaxAd(adUnitId, format);
                listener.onAdLoaded(ad);
                if (format == MaxAdFormat.BANNER) {
                    // A banner is on screen once loaded, so its impression is paid then.
                    revenueListener.onAdRevenuePaid(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    // An ad shows only over an Activity that is not finishing, and the viewer closes it later.
    public void showAd(Activity activity) {
        final MaxAd shown = ad;
        if (shown == null || activity.isFinishing()) {
            listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError("Ad not ready"));
            return;
        }
        ad = null;
        listener.onAdDisplayed(shown);
        revenueListener.onAdRevenuePaid(shown);
        // Here every show grants the reward before the close; the SDK calls onUserRewarded only
        // when the viewer has earned it.
        if (listener instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) listener).onUserRewarded(shown, new MaxReward());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdHidden(shown);
            }
        });
    }
}
