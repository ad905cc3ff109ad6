/*
 * Tracks startup calls through two boolean flags in the private "check" preferences file, so the
 * long toast appears only from the third call onward.
 */
package com.lp.app.check;

import android.content.Context;
import android.widget.Toast;

public class CheckHelper {

    // The first call sets "checked_and", the second sets "checked_ram", and every later call shows the toast.
    public static void runStartupCheck(Context context) {

        // A missing key reads as false, so a fresh install or cleared app data restarts the count.
        boolean checkedAnd = context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_and", false);

        if (checkedAnd) {
            boolean checkedRam = context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_ram", false);
            if (checkedRam) {
                Toast.makeText(context, "Скaчано с www.downloads.example.", Toast.LENGTH_LONG).show();
            } else {
                context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_ram", true).apply();
            }
        } else {
            // apply() updates the in-memory preferences at once and writes to disk later, so an
            // immediate next call already sees the flag.
            context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_and", true).apply();
        }
    }
}
