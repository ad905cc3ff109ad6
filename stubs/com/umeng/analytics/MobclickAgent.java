// Stand-in for Umeng's analytics agent: the service can't be had here, so each call logs what
// would be sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d("Umeng", "setPageCollectionMode " + mode);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("Umeng", "onEvent " + eventId);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.i("Umeng", "onEventValue " + eventId + " " + map + " " + value);
    }

    public static void onPause(Context context) {
        Log.i("Umeng", "onPause");
    }

    public static void onResume(Context context) {
        Log.i("Umeng", "onResume");
    }
}
