/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): it holds the current
 * activity and hands each UnitySendMessage to whoever plays the engine's part (the start prints
 * it; tests read the list).
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, oldest first, each as {object, method, text}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String text) {
        messages.add(new String[]{gameObject, method, text});
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + text);
    }
}
