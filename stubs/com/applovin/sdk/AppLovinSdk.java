// Stand-in for the AppLovin MAX SDK: reaches no ad server; initialization always succeeds and
// is reported later on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk();
    }

    /**
     * Ignores initConfig, unlike the SDK, which starts with its key and mediation provider.
     */
    public void initialize(AppLovinSdkInitializationConfiguration initConfig, final SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialize");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }
}
