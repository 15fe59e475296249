/*
 * Stand-in for the Unity engine's UnityPlayerActivity, the activity that hosts the Unity player. The
 * stand-in is a plain Activity: it runs no engine and shows nothing of its own. As Unity's does, it
 * hands each key event to the player, which keeps it (UnityPlayer.getKeyEvents()).
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.KeyEvent;

public class UnityPlayerActivity extends Activity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return UnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return UnityPlayer.injectEvent(event);
    }
}
