/*
 * Launches UnityPlayerActivity under Robolectric and checks its setup, that life events and input
 * reach the Unity player, and the startup check. Most results are read from the log, where each
 * player call is identified by the first word of its UnityPlayer line.
 */
package com.vector.unity.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.vector.ads.VectorAds;
import com.vector.plugin.VectorNativeUnityHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    static List<String> playerCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
            calls.add(item.msg.split(" ")[0]);
        return calls;
    }

    @Test
    public void startsWithPlayerFocusedAndPlatformUp() {
        Intent intent = new Intent().putExtra("unity", "-batch");
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The extra must survive the launch unchanged on the activity's intent.
        assertEquals("-batch", activity.getIntent().getStringExtra("unity"));
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(activity.mUnityPlayer.isFocused());
        assertNotNull(VectorNativeUnityHelper.callBack);
        // adManager and firebaseTracker being set shows the platform layer was initialised during
        // launch.
        assertNotNull(VectorAds.adManager);
        assertNotNull(VectorAds.firebaseTracker);
        // The second Umeng line, at index 1, must be this init line.
        assertEquals("init umeng-app-key default 1", ShadowLog.getLogsForTag("Umeng").get(1).msg);
    }

    @Test
    public void lifeAndInputReachThePlayer() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        // Cleared after setup so the launch's own player calls don't count.
        ShadowLog.clear();
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);

        activity.onWindowFocusChanged(true);
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertTrue(activity.onTouchEvent(touch));
        assertTrue(activity.onGenericMotionEvent(touch));
        Intent next = new Intent().putExtra("unity", "next");
        controller.newIntent(next);
        activity.onUnityPlayerUnloaded();
        controller.pause().stop().destroy();

        // The three memory calls give only two lowMemory entries. The five injectEvent entries
        // come from the multi-character "ab" event, the two key events, the touch and the generic
        // motion. Neither onUnityPlayerUnloaded nor stop adds a call.
        assertEquals(List.of("windowFocusChanged", "configurationChanged", "lowMemory", "lowMemory",
                "injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent",
                "newIntent", "pause", "destroy"), playerCalls().subList(0, 12));
        // newIntent replaces the activity's intent with the one delivered.
        assertSame(next, activity.getIntent());
        // onUnityPlayerUnloaded sends the task to the back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Pause reaches the Umeng tracker, and nothing before it logs under Umeng after the clear.
        assertEquals("onPause", ShadowLog.getLogsForTag("Umeng").get(0).msg);
    }

    @Test
    public void startupCheckMarksTwoStartsThenShowsToast() {
        // Three launches in one test share the "check" preferences: the first sets checked_and,
        // the second checked_ram, and only the third shows a toast.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        SharedPreferences check = RuntimeEnvironment.getApplication().getSharedPreferences("check", Context.MODE_PRIVATE);
        assertTrue(check.getBoolean("checked_and", false));
        assertFalse(check.getBoolean("checked_ram", false));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertTrue(check.getBoolean("checked_ram", false));
        assertNull(ShadowToast.getLatestToast());
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertNotNull(ShadowToast.getLatestToast());
    }
}
