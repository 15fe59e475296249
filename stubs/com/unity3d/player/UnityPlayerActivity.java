/*
 * Stand-in for the Unity engine's UnityPlayerActivity, the activity that hosts the Unity player. The
 * stand-in is a plain Activity: it runs no engine and shows nothing of its own.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
