/*
 * Carries a reply to the game: the call's numeric code and its text result.
 */
package com.vector.plugin;

public interface VectorNativeUnityCallBack {
    void invokeGame(int type, String result);
}
