/*
 * Wraps Umeng analytics and game-level tracking. The constructor initializes the SDK from app
 * metadata, and the event, level and pause/resume methods forward to MobclickAgent and
 * UMGameAgent. finishLevel also turns the level name into a number and sends a Firebase level-up
 * through VectorAds.firebaseTracker. configTask runs readUmengTactics, which on the UI thread
 * checks a version list and may then reinitialize the ad package, persisting it as LC_TACTICS on
 * success.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.vector.ads.ADlogout;
import com.vector.ads.VectorAds;
import com.vector.plugin.Utility;

import org.json.JSONArray;
import org.json.JSONException;

public class UmengTracker {

    Context context;
    boolean hiddenMode;
    /**
     * Created when the object is built, so it is bound to the Looper of the constructing thread.
     */
    Handler handler = new Handler();
    Runnable configTask = new Runnable() {
        @Override
        public void run() {
            readUmengTactics();
        }
    };

    /**
     * The context must be an Activity, because the cast runs before any work and a different
     * context type throws ClassCastException.
     */
    void readUmengTactics() {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hiddenMode) {
                    return;
                }
                // A version code found in the list, or a JSON parse error, returns before the
                // package step runs.
                try {
                    String umenVers = null;
                    if (!TextUtils.isEmpty(umenVers)) {
                        JSONArray array = new JSONArray(umenVers);
                        String versionCode = Utility.getVersionCode(context);
                        for (int i = 0; i < array.length(); i++) {
                            if (array.getString(i).equals(versionCode)) {
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    String adPkg = "";
                    ADlogout.info("read from um: " + adPkg);
                    if (!TextUtils.isEmpty(adPkg)) {
                        // The package is persisted only when reInitAdsPkg reports success.
                        if (VectorAds.reInitAdsPkg(adPkg)) {
                            ADlogout.info(adPkg);
                            Utility.writePlatConfig(context, "LC_TACTICS", adPkg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in this step is logged and dropped, so it doesn't reach the UI
                    // thread's loop.
                    ADlogout.info("read from um ERROR");
                }
            }
        });
    }

    public String getConfig(String key) {
        return "";
    }

    /**
     * hiddenmode makes readUmengTactics return early. The Umeng key and
     * channel are read by readAppMetaValue under "umeng_id" and "umeng_channel".
     */
    public UmengTracker(Context ct, boolean hiddenmode) {
        this.context = ct;
        // Logging is switched off before init so that the setting is in effect during
        // initialization.
        UMConfigure.setLogEnabled(false);
        hiddenMode = hiddenmode;
        UMConfigure.init(ct, Utility.readAppMetaValue(ct, "umeng_id"), Utility.readAppMetaValue(ct, "umeng_channel"), UMConfigure.DEVICE_TYPE_PHONE, null);
        // AUTO mode lets the SDK collect page views itself, without manual page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMGameAgent.init(context);
    }

    public void trackEvent(String eventId) {
        MobclickAgent.onEvent(this.context, eventId);
    }

    public void trackEventValue(String eventId, int value) {
        // Passes a null attribute map, so only the event id and the numeric value are sent.
        MobclickAgent.onEventValue(this.context, eventId, null, value);
    }

    public void onPause() {
        // Pauses both agents together. onResume below is the matching call.
        MobclickAgent.onPause(context);
        UMGameAgent.onPause(context);
    }

    public void failLevel(String level) {
        UMGameAgent.failLevel(level);
    }

    public void onResume() {
        MobclickAgent.onResume(context);
        UMGameAgent.onResume(context);
    }

    public void finishLevel(String level) {
        UMGameAgent.finishLevel(level);
        try {
            // Example: "level12" becomes "12" and then 12. Text that isn't numeric after removing
            // "level" throws, and the catch skips only the Firebase step, because Umeng has
            // already recorded the finish.
            long lv = Long.valueOf(level.replaceAll("level", ""));
            VectorAds.firebaseTracker.logLevelUp(lv);
            ADlogout.info("upload firebase levelup " + lv);
        } catch (Exception e) {

        }
    }

    public void startLevel(String level) {
        UMGameAgent.startLevel(level);
    }
}
