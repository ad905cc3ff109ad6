/*
 * Hosts a Unity player view inside an Android activity and forwards lifecycle, input, memory and
 * focus events to both the UnityPlayer and VectorNative. onCreate builds the player, installs a
 * callback that relays native results into Unity as messages, then initializes VectorNative.
 * _invokeNative passes a code and text to VectorNative and returns its reply. mUnityPlayer is only
 * assigned in onCreate, so the handlers that use it rely on onCreate having run.
 */
package com.vector.unity.games;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import com.vector.VectorNative;
import com.vector.plugin.VectorNativeUnityCallBack;
import com.vector.plugin.VectorNativeUnityHelper;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer mUnityPlayer;


    /**
     * Logs the request to standard output, then returns whatever string VectorNative.invokePlat
     * produces for this code and content.
     */
    public String _invokeNative(int code, String content) {
        System.out.println("_invokeNative,type : " + code + ", msg : " + content);
        return VectorNative.invokePlat(code, content);
    }

    public UnityPlayerActivity() { }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events are injected here; other key events go through super, which
        // routes them to onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        VectorNative.onActivityResult(requestCode, resultCode, data);
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    protected void onCreate(Bundle bundle) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(bundle);

        // The "unity" extra is passed through the overridable hook and written back, so the intent
        // holds the adjusted arguments when UnityPlayer is created.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);

        mUnityPlayer.requestFocus();

        // A static field, replaced on every onCreate. Type 3 with result "ok" becomes "3,ok", sent
        // to invokeNativeCallback on the VectorNative object.
        VectorNativeUnityHelper.callBack = new VectorNativeUnityCallBack(){
            @Override
            public void invokeGame(int type, String result) {
                String info = String.format("%d,%s", type, result);
                Log.d("vector invokegame", info);
                UnityPlayer.UnitySendMessage("VectorNative", "invokeNativeCallback", info);
            }
        };

        // Runs after the callback is installed, so the callback is already in place during
        // initialization.
        VectorNative.initNative(this, null);
    }

    protected void onDestroy() {
        // The player is torn down first, then native state, then the base activity.
        mUnityPlayer.destroy();

        VectorNative.onDestroy();

        super.onDestroy();
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }


    protected void onNewIntent(Intent intent) {
        // Replace the stored intent so later getIntent() calls see the newest one.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        VectorNative.onPause();
    }


    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        VectorNative.onResume();
    }

    protected void onStart() {
        super.onStart();
        VectorNative.onStart();
    }


    protected void onStop() {
        super.onStop();
        VectorNative.onStop();
    }


    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only the running-critical level triggers lowMemory; other levels reach super alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }


    public void onUnityPlayerQuitted() {
    }


    public void onUnityPlayerUnloaded() {
        // Unloading Unity moves the whole task to the background instead of finishing the
        // activity.
        moveTaskToBack(true);
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);

        VectorNative.onWindowFocusChanged(hasFocus);
    }


    /**
     * Returns its input unchanged, null included; subclasses may override it to alter the
     * arguments.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
