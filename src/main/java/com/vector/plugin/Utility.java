/*
 * Reads the app's version code, its manifest meta-data, and a private SharedPreferences file named
 * "plat_config". A failed lookup gives "" or null.
 */
package com.vector.plugin;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utility {

    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // The plat config is the app's own persisted key/value store.
    public static String readPlatConfig(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("plat_config", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void writePlatConfig(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        context.getSharedPreferences("plat_config", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    // A meta-data value of the manifest's application, or null when it has none.
    public static String readAppMetaValue(Context context, String key) {
        try {
            // metaData is null when the manifest declares none; that throws here and lands in the
            // catch. Non-string values come back via toString, so an integer 5 becomes "5".
            Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
