/*
 * Stand-in for the Unity engine's player activity: no engine and no scene, it only makes itself
 * the current activity that UnityPlayer hands to the plug-ins.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
