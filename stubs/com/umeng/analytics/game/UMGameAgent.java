// Stand-in for Umeng's game analytics agent: the service can't be had here, so each call logs what
// would be sent.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
    public static void init(Context context) {
        Log.i("UMGame", "init");
    }

    public static void onPause(Context context) {
        Log.i("UMGame", "onPause");
    }

    public static void onResume(Context context) {
        Log.i("UMGame", "onResume");
    }

    public static void startLevel(String level) {
        Log.i("UMGame", "startLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.i("UMGame", "finishLevel " + level);
    }

    public static void failLevel(String level) {
        Log.i("UMGame", "failLevel " + level);
    }
}
