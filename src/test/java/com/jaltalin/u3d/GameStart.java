/*
 * Drives JaltalinU3dActivity as a runnable scenario rather than a check: start launches the server
 * on its fixed port, starts the activity, grants whatever it requested, waits for init, then calls
 * each name through reflection. settle pumps the main looper between calls and reports started
 * screens, dialogs and toasts on stdout, answering screens started for a result. The activity
 * field must be set before call or settle runs, and the shown field keeps a dialog that stays open
 * from being printed twice.
 */
package com.jaltalin.u3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example, not a test (surefire runs it only when named: see the README). It does the
 * hosts' part: starts the game server stand-in on its defaults, which config.xml names; has Android
 * start JaltalinU3dActivity, the permissions granted as the player grants them; then plays the Unity
 * script, making the calls of the system property "calls" (";" between calls, a space between a
 * name and its arguments, only the last of which may hold spaces). A name is an SdkManager method,
 * else one of the activity's. It prints what each returns; the Unity stand-in prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /**
     * Set in start before any call or settle; both use it as their target.
     */
    private JaltalinU3dActivity activity;
    /**
     * Last dialog settle saw, so a dialog that stays open is printed only once.
     */
    private Object shown;

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer(8765, "1001", "secret").start();
        try {
            // Set before the activity starts, so anything that reads ANDROID_ID at startup sees
            // device-1.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "device-1");
            ActivityController<JaltalinU3dActivity> controller = Robolectric.buildActivity(JaltalinU3dActivity.class).setup();
            activity = controller.get();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // Null when the activity asked for nothing; otherwise every requested permission is
            // granted in the shadow and reported back to the activity as granted.
            if (asked != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            // Waits up to 100 settles of 100 ms for a message containing onInitResult, then goes
            // on even if none came.
            for (int i = 0; i < 100 && !UnityPlayer.getMessages().toString().contains("onInitResult"); i++) {
                settle(100);
            }
            // An empty property yields one empty string, which is skipped; each call gets 1.5 s of
            // settling so its replies print before the next call.
            for (String call : System.getProperty("calls", "").split(";")) {
                if (!call.trim().isEmpty()) {
                    call(call.trim());
                    settle(1500);
                }
            }
            // Drives the activity down before the server stops, so its teardown callbacks run
            // while the server is still up.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    private void call(String call) throws Exception {
        // The name is everything before the first space; "charge 0.99 {...}" gives charge.
        String name = call.split(" ", 2)[0];
        Method method = null;
        // Any static SdkManager method of that name is taken first; with several, the last in
        // getMethods order wins.
        for (Method m : SdkManager.class.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())) method = m;
        }
        // Only consulted when no static SdkManager method matched, and the first declared match is
        // kept.
        for (Method m : JaltalinU3dActivity.class.getDeclaredMethods()) {
            if (method == null && m.getName().equals(name)) method = m;
        }
        if (method == null) {
            System.out.println(name + ": no such call");
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        // The split limit equals the parameter count, so only the last argument keeps spaces:
        // "charge 0.99 {"a": 1}" with two parameters gives "0.99" and "{"a": 1}".
        String[] given = types.length == 0 ? new String[0] : call.substring(name.length()).trim().split(" ", types.length);
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String arg = i < given.length ? given[i] : "";
            // Only float and boolean parameters are converted; any other type gets the raw string.
            // A missing argument becomes "", so an absent float argument throws
            // NumberFormatException.
            args[i] = types[i] == float.class ? Float.valueOf(arg) : types[i] == boolean.class ? Boolean.valueOf(arg) : arg;
        }
        // Static methods get a null receiver, activity methods the running activity.
        Object ret = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
        // Non-void results are printed in quotes, so a null return shows as "null".
        System.out.println(call + " -> " + (method.getReturnType() == void.class ? "(void)" : "\"" + ret + "\""));
    }

    /** Android's part for a while: the main looper runs, and a screen started for a result returns it. */
    private void settle(long millis) throws Exception {
        // Polls every 10 ms until the time runs out, idling the main looper once per pass.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                // Builds the target screen from its component class with the same intent, lets
                // setup run it, and feeds its result code and intent back; intents without a
                // component are skipped.
                Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).setup().get();
                shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                        shadowOf(screen).getResultIntent());
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) System.out.println("started: " + next);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) System.out.println("shown: " + dialog.getClass().getSimpleName());
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null) System.out.println("toast: " + toast);
            if (dialog != null) shown = dialog;
            // Cleared after each pass so the same toast is not printed again on the next one.
            ShadowToast.reset();
        }
    }
}
