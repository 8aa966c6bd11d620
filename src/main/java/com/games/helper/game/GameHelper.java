/*
 * Turns a parameter string into a Bundle of strings and logs it as a Firebase Analytics event on
 * the current Unity activity.
 */
package com.games.helper.game;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

public class GameHelper {

    /**
     * Logs an analytics event. params is empty, or comma-separated key=value pairs, each logged
     * as a string parameter.
     */
    public static void logFirEventWithParams(String event, String params) {
        Bundle bundle = new Bundle();
        if (!params.isEmpty()) {
            for (String pair : params.split(",")) {
                // Limit 2 keeps later '=' signs in the value, so "a=b=c" gives key a and value
                // "b=c". A pair with no '=' throws ArrayIndexOutOfBoundsException on the next
                // line, and a null params throws at isEmpty.
                String[] keyValue = pair.split("=", 2);
                bundle.putString(keyValue[0], keyValue[1]);
            }
        }
        FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent(event, bundle);
    }
}
