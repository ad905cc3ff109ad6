/*
 * Dispatches the game's numbered calls to the shared ad manager and two analytics trackers, and
 * forwards the activity's life events to the same objects. initNative has to run first: it creates
 * the Umeng tracker and, through VectorAds, the Firebase tracker and ad manager, which the other
 * methods read from static fields. invokePlat parses each call's text according to its code, and
 * only the config lookup returns a value.
 */
package com.vector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import app.analytics.FirebaseTracker;
import app.analytics.UmengTracker;
import com.lp.app.check.CheckHelper;
import com.vector.ads.VectorAds;
import com.vector.plugin.Utility;

/**
 * The platform layer behind the game's calls. Contents are plain text, fields split by commas.
 */
public class VectorNative {
    public static final int SHOW_VIDEO = 1;
    public static final int SHOW_NGS = 2;
    // "hide,left,top,right,bottom", hide being 1 or 0.
    public static final int SET_AD_BOUNDS = 3;
    // "true" or "false".
    public static final int SET_MUTED = 4;
    public static final int SET_VOLUME = 5;
    public static final int REMOVE_ADS = 6;
    public static final int RESTORE_ADS = 7;
    public static final int TRACK_EVENT = 8;
    // "eventId,value".
    public static final int TRACK_EVENT_VALUE = 9;
    public static final int START_LEVEL = 10;
    public static final int FINISH_LEVEL = 11;
    public static final int FAIL_LEVEL = 12;
    public static final int GET_CONFIG_STRING = 13;

    static UmengTracker umengTracker;

    /**
     * The Object argument is never read. The Firebase tracker gets the manifest's umeng_channel
     * value, which is null when the manifest has none. The startup check runs last, after the ad
     * config has been loaded.
     */
    public static void initNative(Activity activity, Object unused) {
        umengTracker = new UmengTracker(activity, false);
        VectorAds.firebaseTracker = new FirebaseTracker(activity, Utility.readAppMetaValue(activity, "umeng_channel"), true);
        VectorAds.init(activity);
        CheckHelper.runStartupCheck(activity);
    }

    // Returns the call's value where it has one, else "".
    public static String invokePlat(int code, String content) {
        switch (code) {
            case SHOW_VIDEO:
                VectorAds.adManager.showVideo();
                break;
            case SHOW_NGS:
                VectorAds.adManager.showNgs();
                break;
            case SET_AD_BOUNDS:
                // content needs at least five comma-separated fields, or the indexing or float
                // parsing throws. For "0,10,20,110,70", hide is false and the rect is left 10, top
                // 20, right 110, bottom 70.
                String[] rect = content.split(",");
                VectorAds.adManager.setAdBounds(rect[0].equals("1"), new RectF(Float.parseFloat(rect[1]), Float.parseFloat(rect[2]), Float.parseFloat(rect[3]), Float.parseFloat(rect[4])));
                break;
            case SET_MUTED:
                // parseBoolean ignores case and gives false for any text other than "true", so a
                // malformed value unmutes.
                VectorAds.adManager.setMuted(Boolean.parseBoolean(content));
                break;
            case SET_VOLUME:
                VectorAds.adManager.setVolume(Float.parseFloat(content));
                break;
            case REMOVE_ADS:
                VectorAds.adManager.removeAds();
                break;
            case RESTORE_ADS:
                VectorAds.adManager.restoreAds();
                break;
            case TRACK_EVENT:
                umengTracker.trackEvent(content);
                break;
            case TRACK_EVENT_VALUE:
                // Splitting at the last comma lets the event id hold commas: "coins,spent,5" gives
                // id "coins,spent" and value 5. With no comma, comma is -1 and substring throws.
                int comma = content.lastIndexOf(',');
                umengTracker.trackEventValue(content.substring(0, comma), Integer.parseInt(content.substring(comma + 1)));
                break;
            case START_LEVEL:
                umengTracker.startLevel(content);
                break;
            case FINISH_LEVEL:
                umengTracker.finishLevel(content);
                break;
            case FAIL_LEVEL:
                umengTracker.failLevel(content);
                break;
            case GET_CONFIG_STRING:
                // No other case returns a value, so the other codes and any unknown code fall
                // through to "".
                return VectorAds.firebaseTracker.getConfigString(content);
        }
        return "";
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }

    public static void onPause() {
        VectorAds.adManager.pauseAds();
        umengTracker.onPause();
    }

    public static void onResume() {
        VectorAds.adManager.resumeAds();
        umengTracker.onResume();
    }

    public static void onDestroy() {
        VectorAds.adManager.destroyAds();
    }

    /**
     * The adapters' resume hook runs on onStart; onResume resumes the ads separately.
     */
    public static void onStart() {
        VectorAds.adManager.onAppResumed();
    }

    public static void onStop() {
    }
}
