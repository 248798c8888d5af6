// Stand-in for the Unity engine's host class (unity-classes.jar): it only holds the Activity the engine runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Never assigned here, so null until set; Unity itself sets it.
     */
    public static Activity currentActivity;
}
