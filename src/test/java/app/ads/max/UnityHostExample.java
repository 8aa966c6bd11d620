/*
 * Runs the whole flow once with every format requested and prints rather than asserts.
 * ShadowLog.stream writes each log line to standard output as it happens, and the println calls
 * put the manager's answers between those lines. Unlike MaxAdManagerTest, it does not reset the
 * manager singletons before starting.
 */
package app.ads.max;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.games.helper.ads.AdsHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the part of Unity, which can't run here: makes the game's Activity, sets AdsHelper as the
 * game would and calls MaxAdManager, printing each answer and what reached the game, Firebase
 * and AppsFlyer.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        AdsHelper.mRequestFull = true;
        AdsHelper.mRequestGift = true;
        AdsHelper.mRequestBanner = true;
        AdsHelper.isShowBanner = true;
        AdsHelper.mPositionBanner = 20f;
        MaxAdManager manager = MaxAdManager.getInstance();
        manager.initSdk();
        // Runs the SDK start and the loads it queues, so the shows below find ready ads.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("showInterstitial: " + manager.showInterstitial());
        System.out.println("showRewarded: " + manager.showRewarded());
        // Delivers the queued closes and the reloads they start.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("showBanner: " + manager.showBanner());
        manager.hideBanner();
        System.out.println("hideBanner done, isBannerShowing: " + manager.isBannerShowing());
        System.out.println("getRewardedState: " + manager.getRewardedState());
    }
}
