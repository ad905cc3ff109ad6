// Stand-in for Firebase Analytics: the service can't be reached from here, so logEvent logs what
// would be sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    public static class Param {
        public static final String CHARACTER = "character";
        public static final String LEVEL = "level";
    }

    public static class Event {
        public static final String LEVEL_UP = "level_up";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }
}
