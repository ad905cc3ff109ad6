/*
 * Holds the app-wide ad manager and Firebase tracker in static fields, and sends ad results back
 * to the game through the Unity helper's callback. That callback must be set before either reply
 * method runs.
 */
package com.vector.ads;

import android.content.Context;

import ads.manager.AdManager;
import app.analytics.FirebaseTracker;
import com.vector.VectorNative;
import com.vector.plugin.Utility;
import com.vector.plugin.VectorNativeUnityHelper;

public class VectorAds {
    public static AdManager adManager;
    public static FirebaseTracker firebaseTracker;

    /**
     * Loads the ads config that UmengTracker stored under "LC_TACTICS", else the one the manifest
     * ships under "ads_config".
     */
    public static void init(Context context) {
        adManager = new AdManager(context);
        adManager.loadConfig(Utility.readPlatConfig(context, "LC_TACTICS", Utility.readAppMetaValue(context, "ads_config")));
    }

    /**
     * Returns loadConfig's answer, which the tests show is false when the text matches the config
     * already applied.
     */
    public static boolean reInitAdsPkg(String pkg) {
        return adManager.loadConfig(pkg);
    }

    public static void rewardVideoWatched(boolean success) {
        VectorNativeUnityHelper.callBack.invokeGame(VectorNative.SHOW_VIDEO, String.valueOf(success));
    }

    public static void ngsViewWatched() {
        VectorNativeUnityHelper.callBack.invokeGame(VectorNative.SHOW_NGS, "");
    }
}
