/*
 * Builds, at most once each, an interstitial and a rewarded ad on their own ad units for the
 * formats the game asked for in AdsHelper. It turns their display events into the same AdsHelper
 * reports the game gets for the main ads, always with 4 as the network argument. initAds must run
 * first: until it has created an ad, that ad's load call does nothing and its show call returns
 * false. Revenue from both ads goes to the MaxAdManager singleton. The rewarded listener keeps
 * rewardGranted from display to close to choose the closing state.
 */
package app.ads.max;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.games.helper.ads.AdsHelper;
import com.unity3d.player.UnityPlayer;

/**
 * Interstitial and rewarded ads on fallback ad units of the same SDK. MaxAdManager starts their
 * loads when its own fail and shows them when its own are not ready; nothing here loads by
 * itself.
 */
public class FallbackAdManager {

    /**
     * Created on the first getInstance call; MaxAdManagerTest clears it by reflection under this
     * exact name.
     */
    private static FallbackAdManager sharedInstance;

    private MaxInterstitialAd interstitialAd;

    private MaxRewardedAd rewardedAd;

    /**
     * Cleared by onAdDisplayed, set by onUserRewarded and read by onAdHidden, so it only means
     * something between a display and its close.
     */
    private boolean rewardGranted;

    public static FallbackAdManager getInstance() {

        if (sharedInstance == null) {
            sharedInstance = new FallbackAdManager();
        }
        return sharedInstance;
    }

    public void initAds() {

        // The null check makes a repeat initAds call skip a format already created, while a format
        // turned on in AdsHelper later is still created on that call.
        if (AdsHelper.mRequestFull && interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd("YOUR_FALLBACK_INTERSTITIAL_AD_UNIT_ID", UnityPlayer.currentActivity);
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    AdsHelper.javaOnShowFull(2, 4);
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    AdsHelper.javaOnShowFull(7, 4);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                }

                // Nothing retries here: a failed fallback load stays unloaded until
                // loadInterstitial is called again.
                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    // A failed display sends 7, the same state as a close, with no 2 before it.
                    AdsHelper.javaOnShowFull(7, 4);
                }
            });
            // MaxAdManager is the revenue listener, so fallback impressions are reported by the
            // same code as its own ads.
            interstitialAd.setRevenueListener(MaxAdManager.getInstance());
        }

        if (AdsHelper.mRequestGift && rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance("YOUR_FALLBACK_REWARDED_AD_UNIT_ID", UnityPlayer.currentActivity);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    // Cleared at each display so a reward from an earlier rewarded ad cannot turn
                    // this close into a rewarded one.
                    rewardGranted = false;
                    AdsHelper.javaOnShowGift(2, 4);
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    // For a watched ad, display sends 2,4, onUserRewarded sets the flag, and the
                    // close sends 5,4; without the reward the close sends 4,4.
                    AdsHelper.javaOnShowGift(rewardGranted ? 5 : 4, 4);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    // Sends the unrewarded close state 4 directly, with no 2 before it.
                    AdsHelper.javaOnShowGift(4, 4);
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    rewardGranted = true;
                }
            });
            rewardedAd.setRevenueListener(MaxAdManager.getInstance());
        }
    }

    public void loadInterstitial() {

        // Does nothing before initAds has created the ad, or when AdsHelper did not request the
        // format; MaxAdManager calls these load methods when its own loads fail.
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    public void loadRewarded() {

        if (rewardedAd != null) {
            rewardedAd.loadAd();
        }
    }

    public boolean showInterstitial() {

        // False tells the caller nothing was shown; isReady stays false until a load completes,
        // and this class starts no load after a show.
        if (interstitialAd == null || !interstitialAd.isReady()) {
            return false;
        }
        // showAd runs later on the UI thread, so true only means a ready ad was handed over; the
        // display and close reports follow afterwards.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.showAd(UnityPlayer.currentActivity);
            }
        });
        return true;
    }

    public boolean showRewarded() {

        if (rewardedAd == null || !rewardedAd.isReady()) {
            return false;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedAd.showAd(UnityPlayer.currentActivity);
            }
        });
        return true;
    }
}
