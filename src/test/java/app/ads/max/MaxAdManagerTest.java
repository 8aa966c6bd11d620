/*
 * Runs MaxAdManager under Robolectric against SDK classes that log instead of reaching servers,
 * under the tags AppLovinSdk, MaxAd, Unity, Firebase and AppsFlyer. Each test sets AdsHelper,
 * calls the manager, drives the main looper and compares that log. setUp clears both singletons,
 * so every test gets fresh managers, and every test starts online; setOnline drops the active
 * network so loads fail. Queued work such as the SDK start, load answers and ad closes runs only
 * when a test idles or steps the looper, which lets tests check the states in between.
 */
package app.ads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.games.helper.ads.AdsHelper;
import com.games.helper.game.GameHelper;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MaxAdManagerTest {

    private Activity activity;

    private MaxAdManager manager;

    private ShadowLooper looper;

    private ConnectivityManager connectivity;

    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        // The game process starts with neither manager.
        for (Class<?> managerClass : new Class<?>[] {MaxAdManager.class, FallbackAdManager.class}) {
            // A rename of the private sharedInstance field in either class makes this throw
            // NoSuchFieldException.
            Field instance = managerClass.getDeclaredField("sharedInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        activity = Robolectric.setupActivity(Activity.class);
        // The ad classes take the activity from UnityPlayer.currentActivity, so this must precede
        // any manager call.
        UnityPlayer.currentActivity = activity;
        AdsHelper.mRequestFull = true;
        AdsHelper.mRequestGift = true;
        AdsHelper.mRequestBanner = true;
        AdsHelper.isShowBanner = true;
        AdsHelper.mPositionBanner = 10.2f;
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so setOnline(true) can restore the network that Robolectric reports at start.
        network = connectivity.getActiveNetworkInfo();
        looper = shadowOf(Looper.getMainLooper());
        manager = MaxAdManager.getInstance();
        // Drops what setup logged, so a test compares only what it triggered.
        ShadowLog.clear();
    }

    private void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /** What was logged under the tag, a line an entry, each with its own end of line. */
    private String log(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    private int count(String tag, String text) {
        // Limit -1 keeps trailing empty pieces, so n matches give n+1 pieces; text is a regular
        // expression, which the AppsFlyer check relies on.
        return log(tag).split(text, -1).length - 1;
    }

    private View banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the last view added to the content view as the banner's container, and its first
        // child as the banner.
        return ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void initSdkStartsOnceAndCreatesTheRequestedAds() {
        AdsHelper.mRequestGift = false;
        AdsHelper.mRequestBanner = false;
        manager.initSdk();
        // The second call must add neither a second initialize line nor a second load.
        manager.initSdk();
        looper.idle();
        assertEquals("initialize\n", log("AppLovinSdk"));
        assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID loaded\n", log("MaxAd"));
        assertEquals(1, count("Firebase", "inter_attempt"));
        assertFalse(manager.isBannerShowing());
        assertFalse(manager.showRewarded());
    }

    @Test
    public void interstitialLoadsShowsOnceAndReloads() {
        AdsHelper.mRequestGift = false;
        AdsHelper.mRequestBanner = false;
        manager.initSdk();
        looper.idle();
        assertTrue(manager.showInterstitial());
        // False because showing cleared the ready ad, and the reload only runs on the looper.
        assertFalse(manager.showInterstitial());
        looper.idle();
        // 2 is sent at display and 7 at close; the close is queued, so it appears only after this
        // idle.
        assertEquals("AdsHelper.OnShowFull 2,4\nAdsHelper.OnShowFull 7,4\n", log("Unity"));
        assertTrue(log("Firebase").matches("(?s)inter_attempt .*\ninter_load .*\nad_impression .*\ninter_show .*\ninter_attempt .*\ninter_load .*\n"));
        // The load started after the close completed during the last idle.
        assertTrue(manager.showInterstitial());
    }

    @Test
    public void rewardedReportsTheRewardOnCloseAndItsState() {
        AdsHelper.mRequestFull = false;
        AdsHelper.mRequestBanner = false;
        assertEquals(-1, manager.getRewardedState());
        manager.initSdk();
        looper.runOneTask();
        // One task runs only the SDK start, which queues the load, so the state is still -1; the
        // loaded ad gives 1, and a failed load gives 0 as checked further down.
        assertEquals(-1, manager.getRewardedState());
        looper.idle();
        assertEquals(1, manager.getRewardedState());
        assertTrue(manager.showRewarded());
        assertFalse(manager.showRewarded());
        looper.idle();
        // The close sends 5 because the rewarded ad granted its reward during the show.
        assertEquals("AdsHelper.OnShowGift 2,4\nAdsHelper.OnShowGift 5,4\n", log("Unity"));
        assertTrue(log("Firebase").matches("(?s)reward_attempt .*\nreward_load .*\nad_impression .*\nreward_show .*\nreward_attempt .*\nreward_load .*\n"));
    }

    @Test
    public void bannerLoadsAtTheBottomAndShowsAndHides() {
        AdsHelper.mRequestFull = false;
        AdsHelper.mRequestGift = false;
        manager.initSdk();
        looper.idle();
        View banner = banner();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(50, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
        // Expected with mPositionBanner at 10.2 from setUp; changing that setting changes this
        // margin.
        assertEquals(11, params.bottomMargin);
        assertEquals(activity.getColor(R.color.bg_banner_color), ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(manager.isBannerShowing());
        manager.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        // Loading turns auto refresh on because isShowBanner is true, and hideBanner turns it off.
        assertEquals("YOUR_BANNER_AD_UNIT_ID loaded\nbanner auto refresh on\nbanner auto refresh off\n", log("MaxAd"));
    }

    @Test
    public void bannerStaysHiddenUntilLoaded() {
        // Offline, the banner load fails, so showBanner returns false and no auto refresh call is
        // made; isBannerShowing stays true even after hideBanner.
        setOnline(false);
        manager.initSdk();
        looper.idle();
        assertFalse(manager.showBanner());
        manager.hideBanner();
        assertEquals(View.GONE, banner().getVisibility());
        assertTrue(manager.isBannerShowing());
        assertEquals(0, count("MaxAd", "auto refresh"));
    }

    @Test
    public void bannerLoadedWhileTheGameAsksForNoneStaysHidden() {
        // With no banner asked for, the load's answer hides the view and stops auto refresh
        // exactly once.
        AdsHelper.isShowBanner = false;
        manager.initSdk();
        looper.idle();
        assertEquals(View.GONE, banner().getVisibility());
        assertFalse(manager.isBannerShowing());
        assertEquals(1, count("MaxAd", "banner auto refresh off"));
    }

    @Test
    public void revenueOfEveryFormatGoesToFirebaseAndAppsFlyer() {
        manager.initSdk();
        looper.idle();
        // The banner's revenue was paid at load, and one show each of the interstitial and the
        // rewarded ad adds the other two, so each shared field appears three times.
        manager.showInterstitial();
        manager.showRewarded();
        for (String format : new String[] {"BANNER", "INTER", "REWARDED"}) {
            assertEquals(1, count("Firebase", "ad_format=" + format));
            assertEquals(1, count("AppsFlyer", "ad_type=" + format));
        }
        for (String field : new String[] {"ad_platform=appLovin", "ad_source=AppLovin", "value=0.001", "currency=USD", "ad_unit_name=YOUR_"}) {
            assertEquals(3, count("Firebase", field));
        }
        // The brace is escaped because text is a regex matched against one AppsFlyer line per
        // impression.
        assertEquals(3, count("AppsFlyer", "AppLovin applovinmax 0.001 USD \\{.*ad_unit=YOUR_"));
    }

    @Test
    public void failedLoadsRetryWithGrowingDelaysAndStartTheFallback() {
        AdsHelper.mRequestBanner = false;
        setOnline(false);
        manager.initSdk();
        looper.idle();
        // Both own loads and both fallback loads fail offline, and the failed rewarded load leaves
        // state 0.
        assertEquals(0, manager.getRewardedState());
        assertEquals(1, count("MaxAd", "YOUR_FALLBACK_INTERSTITIAL_AD_UNIT_ID load failed"));
        assertEquals(1, count("MaxAd", "YOUR_FALLBACK_REWARDED_AD_UNIT_ID load failed"));
        // Retry delays in seconds double from 2 up to a cap of 64. One millisecond before each
        // delay ends, the attempt count is unchanged; at the delay it rises by one for both
        // formats. For example, the third attempt comes 4 s after the second.
        long[] delays = {2, 4, 8, 16, 32, 64, 64};
        for (int i = 0; i < delays.length; i++) {
            looper.idleFor(Duration.ofMillis(delays[i] * 1000 - 1));
            assertEquals(i + 1, count("Firebase", "inter_attempt"));
            assertEquals(i + 1, count("Firebase", "reward_attempt"));
            looper.idleFor(Duration.ofMillis(1));
            assertEquals(i + 2, count("Firebase", "inter_attempt"));
            assertEquals(i + 2, count("Firebase", "reward_attempt"));
        }
    }

    @Test
    public void fallbackAdsShowWhenTheOwnAdsFailed() {
        AdsHelper.mRequestBanner = false;
        setOnline(false);
        manager.initSdk();
        // The SDK starts, then the interstitial's and the rewarded's loads fail.
        looper.runOneTask();
        looper.runOneTask();
        looper.runOneTask();
        // Neither the own ads nor the fallback ads have loaded, so both shows return false.
        assertFalse(manager.showInterstitial());
        assertFalse(manager.showRewarded());
        setOnline(true);
        // Idle runs the fallback loads queued by the failures, now online, while the own retries
        // wait on their delays, so the shows below use the fallback units.
        looper.idle();
        assertTrue(manager.showInterstitial());
        assertTrue(manager.showRewarded());
        looper.idle();
        // Display reports come at once and closes are queued, so both 2s come before the 7 and the
        // 5.
        assertEquals("AdsHelper.OnShowFull 2,4\nAdsHelper.OnShowGift 2,4\nAdsHelper.OnShowFull 7,4\nAdsHelper.OnShowGift 5,4\n", log("Unity"));
        // No _load event confirms the own ads never loaded.
        assertEquals(0, count("Firebase", "_load "));
    }

    @Test
    public void failedDisplaysCloseAndReload() {
        AdsHelper.mRequestBanner = false;
        manager.initSdk();
        looper.idle();
        // A finishing activity makes each display fail at once, reporting 7 and 4, yet both shows
        // return true because the ads were ready.
        activity.finish();
        assertTrue(manager.showInterstitial());
        assertTrue(manager.showRewarded());
        assertEquals("AdsHelper.OnShowFull 7,4\nAdsHelper.OnShowGift 4,4\n", log("Unity"));
        looper.idle();
        // Each failed display starts a second load of its format.
        assertEquals(2, count("Firebase", "inter_load"));
        assertEquals(2, count("Firebase", "reward_load"));
    }

    @Test
    public void eventParamsAreLoggedAsStrings() {
        GameHelper.logFirEventWithParams("level_end", "level=3,mode=hard");
        // Bundle key order is not fixed, so either order of the two keys is accepted.
        assertTrue(log("Firebase").matches("level_end Bundle\\[\\{(level=3, mode=hard|mode=hard, level=3)\\}\\]\n"));
    }
}
