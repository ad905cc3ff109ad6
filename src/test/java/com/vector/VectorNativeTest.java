/*
 * Launches the activity and checks, through the captured log, which analytics and config calls
 * each game code reaches.
 */
package com.vector;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.vector.unity.games.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VectorNativeTest {
    UnityPlayerActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Drops the launch's log lines so only the test's own calls count.
        ShadowLog.clear();
    }

    static List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.type == Log.INFO && !item.tag.equals("vector ads"))
                sent.add(item.tag + ": " + item.msg);
        return sent;
    }

    @Test
    public void analyticsCallsReachUmengAndFirebase() {
        activity._invokeNative(VectorNative.TRACK_EVENT, "shop_open");
        // "coins,spent,5" reaches Umeng as event "coins,spent" with value 5. Finishing "level3"
        // also logs a Firebase level_up with level 3.
        activity._invokeNative(VectorNative.TRACK_EVENT_VALUE, "coins,spent,5");
        activity._invokeNative(VectorNative.START_LEVEL, "level3");
        activity._invokeNative(VectorNative.FINISH_LEVEL, "level3");
        activity._invokeNative(VectorNative.FAIL_LEVEL, "level4");
        assertEquals(List.of("Umeng: onEvent shop_open", "Umeng: onEventValue coins,spent null 5",
                "UMGame: startLevel level3", "UMGame: finishLevel level3",
                "FirebaseAnalytics: logEvent level_up Bundle[{level=3, character=player}]",
                "UMGame: failLevel level4"), sent());
    }

    @Test
    public void levelNameThatDoesNotParseReachesUmengAlone() {
        // With a capital L, the name yields no Firebase event, only the Umeng one.
        activity._invokeNative(VectorNative.FINISH_LEVEL, "Level3");
        assertEquals(List.of("UMGame: finishLevel Level3"), sent());
    }

    @Test
    public void remoteConfigStringIsReadBack() {
        System.setProperty("firebase.remoteconfig.welcome", "Hello");
        // The expected value is the system property set just before; an unknown key reads back as
        // "".
        assertEquals("Hello", activity._invokeNative(VectorNative.GET_CONFIG_STRING, "welcome"));
        assertEquals("", activity._invokeNative(VectorNative.GET_CONFIG_STRING, "missing"));
    }

    @Test
    public void unknownCodeDoesNothing() {
        // Code 99 matches no case, so it returns "" and writes no log line at all.
        assertEquals("", activity._invokeNative(99, "x"));
        assertEquals(List.of(), ShadowLog.getLogs());
    }
}
