package com.vector.unity.games;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the activity as Android's launcher would, then plays the game's part, passing
 * each "code content" line of the calls file (-Dcalls, default src/start/calls.txt) to
 * _invokeNative. The app's log, the UnitySendMessage replies among it, goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/start/calls.txt")))) {
            if (line.isBlank())
                continue;
            String[] call = line.trim().split(" ", 2);
            String result = activity._invokeNative(Integer.parseInt(call[0]), call.length > 1 ? call[1] : "");
            System.out.println("result: \"" + result + "\"");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
