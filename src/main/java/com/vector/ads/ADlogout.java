/*
 * Writes ad messages to the log at info level under the tag "vector ads".
 */
package com.vector.ads;

import android.util.Log;

public class ADlogout {
    public static void info(String msg) {
        Log.i("vector ads", msg);
    }
}
