/*
 * Wraps AppLovin MAX as a lazily created singleton that initializes the SDK once, then creates
 * banner, interstitial and rewarded ads and reports their lifecycle to AdsHelper through numeric
 * status codes. initSdk must run first: every init method returns early until sdkState reaches 1,
 * and each also checks an AdsHelper request flag and skips if its ad object already exists. The
 * show methods rely on readiness flags set by load callbacks and hand off to FallbackAdManager
 * when the MAX ad is not ready. Failed interstitial and rewarded loads retry with capped
 * exponential backoff and also ask the fallback manager to load, while revenue from all three
 * formats goes through onAdRevenuePaid to Firebase Analytics and AppsFlyer.
 */
package app.ads.max;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.facebook.ads.AdSettings;
import com.games.helper.ads.AdsHelper;
import com.games.helper.game.GameHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implementing the revenue listener lets each ad object register this same instance with
 * setRevenueListener(this), so all formats share one revenue path.
 */
public class MaxAdManager implements MaxAdRevenueListener {

    /**
     * Created on first getInstance call and returned to every later caller.
     */
    private static MaxAdManager sharedInstance;
    private MaxInterstitialAd interstitialAd;

    private MaxRewardedAd rewardedAd;

    private MaxAdView bannerAd;

    private MaxAppOpenAd appOpenAd;

    // -1 = not started, 0 = initializing, 1 = initialized
    private int sdkState;

    /**
     * Set true only by onAdLoaded and cleared before each reload; showInterstitial needs it
     * together with the SDK's own isReady().
     */
    private boolean interstitialReady;

    private boolean rewardedReady;

    private boolean bannerReady;

    /**
     * Cleared when a rewarded ad is shown or displayed, set by onUserRewarded, and read in
     * onAdHidden to pick status 5 (rewarded) or 4 (not rewarded).
     */
    private boolean rewardGranted;

    /**
     * Drives the retry delay in onAdLoadFailed and is reset to 0 on each successful load.
     */
    private int interstitialRetryCount;

    private int rewardedRetryCount;

    // -1 = none, 0 = loading or load failed, 1 = loaded
    private int rewardedState;

    /**
     * Set when a show is dispatched and cleared on hide or display failure; while true,
     * showInterstitial returns false without touching the fallback.
     */
    private boolean interstitialShowing;

    private boolean rewardedShowing;

    /**
     * Clears the ready flag before requesting so a show cannot go ahead while the new request is
     * pending; it dereferences interstitialAd, so it is only reached from listeners of an ad that
     * already exists.
     */
    private void loadInterstitial() {

        interstitialReady = false;
        interstitialAd.loadAd();
        GameHelper.logFirEventWithParams("inter_attempt", "");
    }
    private void loadRewarded() {

        // Back to 0 so getRewardedState reports a pending load.
        rewardedState = 0;
        rewardedReady = false;
        rewardedAd.loadAd();
        GameHelper.logFirEventWithParams("reward_attempt", "");
    }


    /**
     * Starts with no ad objects, the SDK marked as not started and the rewarded state at -1.
     */
    public MaxAdManager() {

        interstitialAd = null;
        rewardedAd = null;
        bannerAd = null;
        appOpenAd = null;
        sdkState = -1;
        interstitialReady = false;
        rewardedReady = false;
        bannerReady = false;
        rewardGranted = false;
        interstitialRetryCount = 0;
        rewardedRetryCount = 0;
        rewardedState = -1;
        interstitialShowing = false;
        rewardedShowing = false;
    }

    public static MaxAdManager getInstance() {

        if (sharedInstance == null) {
            sharedInstance = new MaxAdManager();
        }
        return sharedInstance;
    }

    /**
     * The guard makes repeat calls no-ops both during and after initialization, because sdkState
     * leaves -1 before the asynchronous initialize starts.
     */
    public void initSdk() {

        if (sdkState != -1) {
            return;
        }
        sdkState = 0;

        // An empty array sets no data processing options for the Meta Audience Network SDK.
        AdSettings.setDataProcessingOptions(new String[0]);

        final AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_MAX_SDK_KEY",UnityPlayer.currentActivity)
                .setMediationProvider("max")
                .build();
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Must be set before the init calls below, since each returns early while sdkState
                // is not 1; ads are created in the order banner, interstitial, rewarded, then the
                // fallback manager.
                sdkState  = 1;
                initBannerAd();
                initInterstitialAd();
                initRewardedAd();
                FallbackAdManager.getInstance().initAds();
            }
        });
    }

    public void initInterstitialAd() {

        if (sdkState != 1) {
            return;
        }

        // When this request flag is false no interstitial is created, so showInterstitial always
        // goes to the fallback.
        if (!AdsHelper.mRequestFull) {
            return;
        }

        if (interstitialAd != null) {
            return;
        }
        // The listener is attached before the first loadAd at the end of this method, so no load
        // callback can be missed.
        interstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", UnityPlayer.currentActivity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                interstitialRetryCount = 0;
                interstitialReady = true;
                GameHelper.logFirEventWithParams("inter_load", "");
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Status 2 reports a display; the second argument is 4 in every interstitial and
                // rewarded callback in this class.
                AdsHelper.javaOnShowFull(2, 4);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Cleared before reloading so the next showInterstitial is not blocked.
                interstitialShowing = false;
                AdsHelper.javaOnShowFull(7, 4);
                loadInterstitial();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Each retry doubles the delay: failure 1 waits 2 s, failure 2 waits 4 s, and
                // failure 6 or later waits the cap of 64 s.
                interstitialRetryCount++;

                // exponential backoff, capped at 2^6 seconds
                long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, interstitialRetryCount)));
                // The handler is bound to the main looper, so the retry runs on the main thread
                // whatever thread delivered the failure.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial();
                    }
                }, retryDelay);
                // The fallback load is requested on every failure, alongside the scheduled MAX
                // retry.
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FallbackAdManager.getInstance().loadInterstitial();
                    }
                });
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed display is treated like a close: status 7 is reported and a new ad is
                // requested.
                interstitialShowing = false;
                AdsHelper.javaOnShowFull(7, 4);
                loadInterstitial();
            }
        });
        interstitialAd.setRevenueListener(this);
        interstitialAd.loadAd();
        GameHelper.logFirEventWithParams("inter_attempt", "");
    }

    /**
     * Returns true only when a MAX show was dispatched; otherwise it returns whatever the fallback
     * returns. The showing flag is set before posting to the UI thread, so a second call made
     * before the show runs already gets false.
     */
    public boolean showInterstitial() {
        if (interstitialShowing) {
            return false;
        }
        if (interstitialAd != null && interstitialReady && interstitialAd.isReady()) {
            interstitialShowing = true;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.showAd(UnityPlayer.currentActivity);
                    GameHelper.logFirEventWithParams("inter_show", "");
                }
            });
            return true;
        } else {

            // A missing ad triggers an init attempt on the UI thread, which still does nothing if
            // the SDK is not initialized or the request flag is false.
            if (interstitialAd == null) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initInterstitialAd();
                    }
                });
            }
            return FallbackAdManager.getInstance().showInterstitial();
        }
    }

    public void initRewardedAd() {

        if (sdkState != 1) {
            return;
        }

        if (!AdsHelper.mRequestGift) {
            return;
        }

        if (rewardedAd != null) {
            return;
        }
        // The rewarded ad comes from the SDK's getInstance keyed by ad unit rather than a
        // constructor.
        rewardedAd = MaxRewardedAd.getInstance("YOUR_REWARDED_AD_UNIT_ID", UnityPlayer.currentActivity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                rewardedRetryCount = 0;
                rewardedReady = true;
                rewardedState = 1;
                GameHelper.logFirEventWithParams("reward_load", "");
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

                // Reset on display so a reward from an earlier showing cannot carry over.
                rewardGranted = false;
                AdsHelper.javaOnShowGift(2, 4);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (!rewardGranted) {
                    AdsHelper.javaOnShowGift(4, 4);
                } else {
                    AdsHelper.javaOnShowGift(5, 4);
                }
                rewardedShowing = false;
                loadRewarded();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // A failure uses the same state value as a pending load, so getRewardedState
                // cannot tell the two apart.
                rewardedState = 0;
                rewardedRetryCount++;
                // exponential backoff, capped at 2^6 seconds
                long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, rewardedRetryCount)));
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRewarded();
                    }
                }, retryDelay);
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FallbackAdManager.getInstance().loadRewarded();
                    }
                });
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                // A failed display reports status 4, the same code as closing without a reward.
                AdsHelper.javaOnShowGift(4, 4);
                rewardedShowing = false;
                loadRewarded();
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                rewardGranted = true;
            }
        });
        rewardedAd.setRevenueListener(this);
        rewardedAd.loadAd();
        GameHelper.logFirEventWithParams("reward_attempt", "");
    }

    public boolean showRewarded() {
        if (rewardedShowing) {
            return false;
        }
        if (rewardedAd != null && rewardedReady && rewardedAd.isReady()) {
            rewardedShowing = true;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reset on the UI thread right before showAd, which together with the reset in
                    // onAdDisplayed scopes the flag to this showing.
                    rewardGranted = false;
                    rewardedAd.showAd(UnityPlayer.currentActivity);
                    GameHelper.logFirEventWithParams("reward_show", "");
                }
            });
            return true;
        } else {

            if (rewardedAd == null) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initRewardedAd();
                    }
                });
            }
            return FallbackAdManager.getInstance().showRewarded();
        }
    }

    /**
     * Adds a full-screen RelativeLayout over the activity's content and places the banner at its
     * bottom centre, with the height taken from R.dimen.banner_height. The banner stays hidden
     * until onAdLoaded applies the current isShowBanner preference.
     */
    public void initBannerAd() {

        if (sdkState != 1) {
            return;
        }

        if (!AdsHelper.mRequestBanner) {
            return;
        }

        if (bannerAd != null) {
            return;
        }
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(UnityPlayer.currentActivity);
        relativeLayout.setVisibility(View.VISIBLE);
        // The bannerAd null check above keeps this container from being added more than once.
        UnityPlayer.currentActivity.addContentView(relativeLayout,lp);

        final RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                UnityPlayer.currentActivity.getResources().getDimensionPixelSize(R.dimen.banner_height) );
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        bannerAd = new MaxAdView("YOUR_BANNER_AD_UNIT_ID", UnityPlayer.currentActivity);
        bannerAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                bannerReady = true;
                // Loading alone never shows the banner; the AdsHelper preference decides.
                if (AdsHelper.isShowBanner) {
                    showBanner();
                } else {
                    hideBanner();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            // A failed banner load leaves bannerReady unchanged, so an earlier successful load
            // still permits show and hide.
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }
        });
        bannerAd.setRevenueListener(this);
        bannerAd.setLayoutParams(lp1);
        bannerAd.setBackgroundColor(UnityPlayer.currentActivity.getResources().getColor(R.color.bg_banner_color, UnityPlayer.currentActivity.getTheme()));
        relativeLayout.addView(bannerAd);
        // Gone until loaded so an empty coloured strip is not shown.
        bannerAd.setVisibility(View.GONE);
        bannerAd.loadAd();
    }

    /**
     * Returns false until the first load succeeds; true only means the UI update was posted.
     */
    public boolean showBanner() {

        if (bannerAd == null) {
            return false;
        }
        if (!bannerReady) {
            return false;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Adding 0.5 before rounding shifts values up: mPositionBanner 10.3 gives
                // round(10.8) = 11, and 10.0 gives round(10.5) = 11.
                int margin = Math.round(AdsHelper.mPositionBanner + 0.5f);
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)bannerAd.getLayoutParams();
                lp1.bottomMargin = margin;
                bannerAd.setLayoutParams(lp1);
                bannerAd.setVisibility(View.VISIBLE);
                // Auto refresh runs only while visible; hideBanner stops it again.
                bannerAd.startAutoRefresh();
            }
        });
        return true;
    }

    /**
     * Does nothing before the first successful load, the same as showBanner.
     */
    public void hideBanner() {

        if (bannerAd == null) {
            return;
        }
        if (!bannerReady) {
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerAd.setVisibility(View.GONE);
                bannerAd.stopAutoRefresh();
            }
        });
    }

    /**
     * Answers from the preference flag and whether the view exists, not from the view's visibility
     * or bannerReady.
     */
    public boolean isBannerShowing() {
        if (bannerAd == null) {
            return false;
        }
        if (!AdsHelper.isShowBanner) {
            return false;
        }
        return true;
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        // MAX reports the revenue in US dollars, which matches the fixed currency passed to both
        // analytics calls below.
        double revenue = ad.getRevenue();

        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "appLovin");
        bundle.putString("ad_source", ad.getNetworkName());
        bundle.putString("ad_format", ad.getFormat().getLabel());
        bundle.putString("ad_unit_name", ad.getAdUnitId());
        bundle.putDouble("value",revenue);
        bundle.putString("currency", "USD");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(UnityPlayer.currentActivity);
        // Logged under the "ad_impression" event name with the network, format and ad unit
        // parameters.
        mFirebaseAnalytics.logEvent("ad_impression", bundle);

        Map<String, String> additionalParameters = new HashMap<String, String>();
        additionalParameters.put("ad_unit", ad.getAdUnitId());
        additionalParameters.put("ad_type", ad.getFormat().getLabel());
        // Logged as a MAX-mediated impression, using the same revenue value and ad unit as the
        // Firebase event.
        AppsFlyerAdRevenue.logAdRevenue(
                ad.getNetworkName(),
                MediationNetwork.applovinmax,
                Currency.getInstance(Locale.US),
                revenue,
                additionalParameters);
    }

    /**
     * Returns -1 before the first rewarded load, 0 while loading or after a failure, and 1 once
     * loaded; each reload after a hide puts it back to 0.
     */
    public int getRewardedState() { return rewardedState; }
}
