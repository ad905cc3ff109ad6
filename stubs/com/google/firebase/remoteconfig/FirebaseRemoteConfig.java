// Stand-in for Firebase Remote Config: the service can't be reached from here, so a run sets its
// values as system properties "firebase.remoteconfig.<key>"; a key it lacks reads as "".
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    public static FirebaseRemoteConfig getInstance() {
        return new FirebaseRemoteConfig();
    }

    public String getString(String key) {
        return System.getProperty("firebase.remoteconfig." + key, "");
    }
}
