// Stand-in for Unity's UnityPlayer, the host that loads this code: it holds the game's Activity
// and logs each message sent to the game's C# instead of delivering it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + " " + message);
    }
}
