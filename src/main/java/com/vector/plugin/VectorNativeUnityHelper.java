package com.vector.plugin;

public class VectorNativeUnityHelper {
    // The route of the platform's replies to the game; UnityPlayerActivity sets it.
    public static VectorNativeUnityCallBack callBack;
}
