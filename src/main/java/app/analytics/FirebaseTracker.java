/*
 * Wraps Firebase initialization, remote-config string lookup and a level-up analytics event. If
 * initialization throws, analytics becomes null and logLevelUp does nothing, while the channel and
 * the enabled flag are only stored.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FirebaseTracker{
    Context context;
    String channel;
    FirebaseRemoteConfig remoteConfig;
    boolean enabled;
    FirebaseAnalytics analytics;

    public FirebaseTracker(Context ct, String channel, boolean enabled) {
        this.context = ct;
        this.channel = channel;
        try {
            FirebaseApp.initializeApp(ct);
            this.analytics = FirebaseAnalytics.getInstance(this.context);
            this.remoteConfig = FirebaseRemoteConfig.getInstance();
        }
        catch (Exception e)
        {
            // Only analytics is checked for null by the other methods, so this marks Firebase as
            // unavailable for logging.
            this.analytics = null;
        }


        this.enabled = enabled;
    }

    public String getConfigString(String key)
    {
        return remoteConfig.getString(key);
    }

    public void logLevelUp(long level)
    {
        if(analytics !=null)
        {
            Bundle params = new Bundle();
            // Sends Firebase's standard LEVEL_UP event with a fixed character name and the numeric
            // level.
            params.putString(FirebaseAnalytics.Param.CHARACTER, "player");
            params.putLong(FirebaseAnalytics.Param.LEVEL, level);
            analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
        }
    }
}
