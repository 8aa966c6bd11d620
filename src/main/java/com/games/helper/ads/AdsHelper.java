/*
 * The static fields hold the game's ad settings for the ad managers to read. The two methods pass
 * each event to the AdsHelper object in Unity as one string, so state 7 with network 4 gives
 * "7,4".
 */
package com.games.helper.ads;

import com.unity3d.player.UnityPlayer;

/**
 * The game sets these fields before MaxAdManager.initSdk, and hears of each ad event through
 * javaOnShowFull and javaOnShowGift as "state,network".
 */
public class AdsHelper {

    public static boolean mRequestFull;

    public static boolean mRequestGift;

    public static boolean mRequestBanner;

    public static boolean isShowBanner;

    public static float mPositionBanner;

    public static void javaOnShowFull(int state, int network) {
        UnityPlayer.UnitySendMessage("AdsHelper", "OnShowFull", state + "," + network);
    }

    public static void javaOnShowGift(int state, int network) {
        UnityPlayer.UnitySendMessage("AdsHelper", "OnShowGift", state + "," + network);
    }
}
