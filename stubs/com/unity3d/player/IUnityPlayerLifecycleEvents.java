package com.unity3d.player;

/**
 * Stand-in for the Unity engine's player lifecycle listener; the engine is a host program and is
 * not rebuilt here. UnityPlayer tells it when the player quits.
 */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
