/*
 * Tests SdkManager and JaltalinU3dActivity together against a GameServer on a free port. setUp
 * clears the SDKs' static singletons by reflection, points the config's ExtData at this server,
 * starts the activity, grants the permissions it asks for, and waits until Unity gets onInitResult
 * 0. Tests then call SdkManager statics, act as the player on dialogs found through ShadowDialog,
 * and read what reached Unity from the recorded UnityPlayer messages. Asynchronous results are
 * awaited by polling, which idles the main looper between checks and fails after ten seconds;
 * tearDown destroys the activity unless a test already did.
 */
package com.jaltalin.u3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltalin.thirdsdk.GameConfig;
import com.jaltalin.thirdsdk.ThirdSdkManager;
import com.lanrevan.pay.LanreVan;
import com.meltevia.pay.handler.IabPayHandler;
import com.meltevia.pay.http.LoadingDialog;
import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.facade.LocalDataStore;
import com.meltevia.sdk.facade.SdkCallbackDispatcher;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.utils.PermissionHelper;
import com.meltevia.sdk.utils.ResourceUtil;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    /**
     * setUp answers the activity's request with two GRANTED results, matching these two entries
     * one for one.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * The game's order fields; the charge test expects an order id built from gameID, serverId,
     * accountId and giftId, here 7_3_991_android_12_ followed by a time in milliseconds.
     */
    private static final String ORDER = "{\"userId\":\"r1\",\"userLevel\":\"10\",\"serverId\":\"3\",\"gameID\":\"7\","
            + "\"accountId\":\"991\",\"giftId\":\"12\"}";
    private GameServer server;
    private ActivityController<JaltalinU3dActivity> controller;
    private JaltalinU3dActivity activity;

    /** A fresh process: the SDKs' singletons start afresh, and config.xml's url names this test's server. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is why the config address is rewritten below.
        server = new GameServer(0, "1001", "secret").start();
        // Nulling each static instance makes the next access build a new one. The dispatcher is
        // then wired to the new SDKManager's callbacks, and the other statics are reset, so
        // nothing carries over from an earlier test.
        for (Class<?> c : new Class<?>[] {SDKManager.class, GlobalState.class, PermissionHelper.class,
                com.meltevia.pay.PayManager.class, IabPayHandler.class, LoadingDialog.class}) {
            set(c, "instance", null);
        }
        set(SdkCallbackDispatcher.class, "listeners", SDKManager.getInstance().getCallbacks());
        set(LocalDataStore.class, "appContext", RuntimeEnvironment.getApplication());
        set(ThirdSdkManager.class, "m_isLoginIng", false);
        set(GameConfig.class, "instance", new GameConfig() {
            @Override
            public void loadConfigXML(InputStream inputStream) throws Exception {
                super.loadConfigXML(inputStream);
                scSdkConfig.ExtData = scSdkConfig.ExtData.replace("http://127.0.0.1:8765", url());
            }
        });
        // The message list is static and fills up across tests; clearing it here lets the first
        // assertions see only this activity's lifecycle.
        UnityPlayer.getMessages().clear();
        LanreVan.answerNext();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        // Setup runs create, start and resume, which sends onStart and onResume to Unity and makes
        // the permission request read below.
        controller = Robolectric.buildActivity(JaltalinU3dActivity.class).setup();
        activity = controller.get();
        // The player grants what the platform SDK asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The activity must have asked by now; a null here fails on the next line.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Every test starts only after Unity has received a successful init.
        awaitUnity("onInitResult 0");
    }

    @After
    public void tearDown() {
        // One test destroys the activity itself, so it is only driven down when still alive.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Writes a static field by reflection, private ones included; the null receiver only works for
     * static fields.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private String url() {
        return server.baseUrl().substring(0, server.baseUrl().length() - 1);
    }

    /** What reached Unity's SdkManagerRoot, as "method text". */
    private static List<String> unity() {
        List<String> got = new ArrayList<String>();
        // Iterates over a copy so messages added while reading do not disturb the loop; any
        // message aimed at an object other than SdkManagerRoot fails the test.
        for (UnityPlayer.Message m : new ArrayList<UnityPlayer.Message>(UnityPlayer.getMessages())) {
            assertEquals("SdkManagerRoot", m.object);
            got.add(m.method + " " + m.text);
        }
        return got;
    }

    private void await(Callable<Boolean> done) throws Exception {
        // A ten-second budget, with the main looper idled every 10 ms so posted work runs on the
        // test thread.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String awaitUnity(final String prefix) throws Exception {
        final String[] found = new String[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Keeps the last match, so after several logins the newest onLoginResult is
                // returned.
                for (String m : unity()) {
                    if (m.startsWith(prefix)) {
                        found[0] = m;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so an older toast with the same text also
                // satisfies it; callers reset ShadowToast where that matters.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private View view(Dialog dialog, String id) {
        // The id is resolved by name through ResourceUtil and looked up only inside that dialog.
        return dialog.findViewById(ResourceUtil.getId(activity, id));
    }

    /** The player fills in the login dialog that is open; returns what Unity receives. */
    private String logIn(String name) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "cg_login_account")).setText(name);
        ((EditText) view(dialog, "cg_login_password")).setText("pw");
        // Cleared before the click so awaitUnity cannot match the reply of an earlier login.
        UnityPlayer.getMessages().clear();
        view(dialog, "cg_login_button").performClick();
        return awaitUnity("onLoginResult");
    }

    /** The Facebook screen the last call opened accepts, and Android hands its result to the activity. */
    private void facebookAccepts() {
        // Fails if the last call started no screen for a result; the screen itself is never built,
        // only its OK result is delivered.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
        // Idles so the work that follows the result runs before the test awaits its toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theActivityStartsTheSdksAndReportsItsLifecycleToUnity() throws Exception {
        // Lifecycle messages carry empty text, hence the trailing space after each name; init
        // arrives last.
        assertEquals("[onStart , onResume , onInitResult 0]", unity().toString());
        assertEquals(1001, GlobalState.getInstance().getSdkConfig().getAppId());
        assertEquals("secret", GlobalState.getInstance().getSdkConfig().getAppKey());
        SDKManager sdk = SDKManager.getInstance();
        assertNotNull(sdk.getFloatWindow());
        UnityPlayer.getMessages().clear();
        // Every lifecycle step reaches Unity in order, and destroy also drops the SDKManager
        // instance, so getInstance returns a new object.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals("[onPause , onStop , onRestart , onStart , onResume , onPause , onStop , onDestroy ]",
                unity().toString());
        assertNotSame(sdk, SDKManager.getInstance());
    }

    @Test
    public void loginLogoutAndSwitchAccountReportToUnity() throws Exception {
        SdkManager.login();
        String login = logIn("alice");
        // Reply format: code 0, the SDK token, and the server's userId with _android added, joined
        // by |split|.
        assertEquals("onLoginResult 0|split|" + GlobalState.getInstance().getToken() + "|split|"
                + server.sdk.account("alice").get("userId") + "_android", login);
        SdkManager.logout();
        assertEquals("onLogoutResult 0", unity().get(unity().size() - 1));
        assertTrue(logIn("bob").endsWith("|split|" + server.sdk.account("bob").get("userId") + "_android"));
        // switchAccount reports a logout first and leaves a login dialog open for the next
        // account.
        SdkManager.switchAccount();
        assertEquals("onLogoutResult 0", unity().get(unity().size() - 1));
        assertTrue(logIn("alice").endsWith("|split|" + server.sdk.account("alice").get("userId") + "_android"));
    }

    @Test
    public void chargeOpensThePayScreenForTheGamesOrderAndToastsTheOutcome() throws Exception {
        // A charge before any login must end in this toast.
        SdkManager.charge(0.99f, ORDER);
        awaitToast("支付失败");
        SdkManager.login();
        logIn("alice");
        long before = System.currentTimeMillis();
        SdkManager.charge(0.99f, ORDER);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return view(ShadowDialog.getLatestDialog(), "list_channels") != null;
            }
        });
        String order = GlobalState.getInstance().getPayInfo().getGameOrderId();
        // The 19-character prefix 7_3_991_android_12_ is
        // gameID_serverId_accountId_android_giftId_, and what follows must parse as a time taken
        // no earlier than before.
        assertTrue(order, order.startsWith("7_3_991_android_12_"));
        assertTrue(Long.parseLong(order.substring(19)) >= before);
        assertEquals("r1", GlobalState.getInstance().getPayInfo().getRoleId());

        Dialog host = ShadowDialog.getLatestDialog();
        // Clicks the channel at position 1, which brings up list_select in the same dialog.
        shadowOf((ListView) view(host, "list_channels")).performItemClick(1);
        LanreVan.answerNext(200);
        ListView list = (ListView) view(host, "list_select");
        // Builds the first row through the adapter to click its img_btn, then confirms the alert
        // that appears.
        list.getAdapter().getView(0, null, list).findViewById(ResourceUtil.getId(activity, "img_btn")).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("支付结束");

        // A missing key starts nothing.
        ShadowDialog.reset();
        // With giftId renamed the key is missing: no dialog opens and the stored pay info keeps
        // the earlier order id.
        SdkManager.charge(0.99f, ORDER.replace("giftId", "gift"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(order, GlobalState.getInstance().getPayInfo().getGameOrderId());
    }

    @Test
    public void scStatisticsBindsTheRoleOrGoesToTheStatisticsServer() throws Exception {
        SdkManager.login();
        logIn("alice");
        // With a user logged in and createRole true, the role goes to the SDK server, which
        // records it with created set to true.
        SdkManager.scStatistics("role", "{\"createRole\":true,\"roleId\":\"r1\",\"roleLevel\":\"5\",\"serverId\":\"z1\"}",
                false, true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.sdk.roles().size() == 1;
            }
        });
        assertEquals("r1", server.sdk.roles().get(0).get("roleId"));
        assertEquals("true", server.sdk.roles().get(0).get("created"));

        // After initStatistics points at this server's sts paths, a call with the last flag false
        // must deliver its JSON unchanged to the statistics endpoint.
        SdkManager.initStatistics("1001", "secret", server.baseUrl() + "sts/", server.baseUrl() + "sts/alt/", "pay");
        SdkManager.scStatistics("login", "{\"roleId\":\"r1\"}", false, false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.stats.received("login").size() == 1;
            }
        });
        assertEquals("{\"roleId\":\"r1\"}", server.stats.received("login").get(0));
    }

    @Test
    public void theBackKeyShowsTheExitDialogAndBackPressedTheSdksExitScreen() throws Exception {
        SdkManager.SetExitShowText("Quit?", "Leave the game?", "Yes", "No");
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, down);
        // The activity passes the key on to the player as well as opening its own exit dialog.
        assertTrue(UnityPlayer.getKeyEvents().contains(down)); // the player gets the key too
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit?", shadowOf(exit).getTitle().toString());
        assertEquals("Leave the game?", shadowOf(exit).getMessage().toString());
        assertEquals("Yes", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());

        // onBackPressed opens the SDK's exit screen, found by cg_exit_exit, instead of finishing
        // the activity.
        activity.onBackPressed();
        assertNotNull(view(ShadowDialog.getLatestDialog(), "cg_exit_exit"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void toastsAndSystemMessagesWhoseButtonsAnswerWithTheirKey() throws Exception {
        SdkManager.ShowToastMsg("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        String[] keys = {"ok", "no"};
        for (int i = 0; i < keys.length; i++) {
            // Button labels come from the JSON map, ok on the positive button and no on the
            // negative; a click sends SystemMessageCall with that key to Unity.
            SdkManager.ShowSystemMessage("Notice", "Update?", "{\"ok\":\"Yes\",\"no\":\"Later\"}");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Update?", shadowOf(dialog).getMessage().toString());
            assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(i == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("SystemMessageCall " + keys[i], unity().get(unity().size() - 1));
        }
    }

    @Test
    public void deviceInfo() throws Exception {
        assertEquals(Build.MODEL, SdkManager.getDeviceModel());
        // Limit -1 keeps trailing empty fields, so the count is always 10; pairs 0/1, 2/3 and 4/5
        // must each have first >= second, field 6 is the CPU name, and fields 8 and 9 must parse
        // as floats.
        String[] fields = SdkManager.getPerformsInfo().split("\\|split\\|", -1);
        assertEquals(10, fields.length);
        assertTrue(Long.parseLong(fields[0]) >= Long.parseLong(fields[1]));
        assertTrue(Long.parseLong(fields[2]) >= Long.parseLong(fields[3]));
        assertTrue(Long.parseLong(fields[4]) >= Long.parseLong(fields[5]));
        assertEquals(fields[6], com.jaltalin.base.SCBase.getCpuName());
        Float.parseFloat(fields[8]);
        Float.parseFloat(fields[9]);
        String id = SdkManager.getOpenUDID();
        assertFalse(id.isEmpty());
        // A second call gives the same id, so it is kept once created.
        assertEquals(id, SdkManager.getOpenUDID());
        assertFalse(SdkManager.IsRunBackground());
        assertEquals("Device:" + Build.MODEL + " OS Version:" + Build.VERSION.RELEASE + " AppVersion:1.0.0",
                activity.getDeviceInfo());
    }

    @Test
    public void installApkAndOpenUrl() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        Files.write(apk.toPath(), "apk bytes".getBytes("UTF-8"));
        server.setApkFile(apk.toPath());
        SdkManager.InstallApk(server.baseUrl() + "apk");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Peeks rather than takes, so the intent is still queued for the type check below.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());

        SdkManager.OpenUrl(server.baseUrl() + "notice.html");
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(server.baseUrl() + "notice.html", shadowOf(web).getLastLoadedUrl());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void platformMethodsShareInviteAndLike() throws Exception {
        // Parameters are |split|-separated; each valid call must answer "true", and once the
        // started screen accepts, the listed toast must follow.
        String[][] calls = {{"doShare", "0|split|100000000000000", "分享成功"},
                {"doShare", "1|split|100000000000000|split|https://example.com/g|split|Play|split|https://example.com/g.png|split|Game",
                        "分享成功"},
                {"doInvite", "100000000000000|split|https://example.com/g|split|https://example.com/g.png", "邀请成功"},
                {"doParise", "100000000000000|split|page-1", "点赞成功"}};
        for (String[] call : calls) {
            ShadowToast.reset();
            assertEquals("true", SdkManager.CallPlatformMethod(call[0], call[1]));
            facebookAccepts();
            awaitToast(call[2]);
        }
        // Wrong or empty parameters answer "false"; an unknown method name answers an empty
        // string.
        assertEquals("false", SdkManager.CallPlatformMethod("doShare", "1|split|a|split|b|split|c|split|d"));
        assertEquals("false", SdkManager.CallPlatformMethod("doShare", "0|split|"));
        assertEquals("false", SdkManager.CallPlatformMethod("doInvite", "a|split|b"));
        assertEquals("false", SdkManager.CallPlatformMethod("doParise", "a"));
        assertEquals("", SdkManager.CallPlatformMethod("doDance", "a|split|b"));
    }

    @Test
    public void unityBugAlertWritesACrashReport() throws Exception {
        activity.unityBugAlert("NullReferenceException at Boss.Update");
        // listFiles gives null when the folder is missing, so the length check then throws instead
        // of failing cleanly.
        File[] reports = new File(activity.getExternalCacheDir(), "CrashReport").listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().endsWith(".txt"));
        assertEquals("NullReferenceException at Boss.Update\n", new String(Files.readAllBytes(reports[0].toPath()), "UTF-8"));
    }

    /** A ThirdSdkManager built without these methods. */
    @Implements(ThirdSdkManager.class)
    public static class ShadowOlderThirdSdkManager {
        /**
         * Each shadowed method throws NoSuchMethodError, as a ThirdSdkManager that lacks the
         * method would when called.
         */
        @Implementation
        protected static String CallPlatformMethod(String name, String params) {
            throw new NoSuchMethodError(name);
        }

        @Implementation
        protected static boolean onBackPressed() {
            throw new NoSuchMethodError("onBackPressed");
        }

        @Implementation
        protected static boolean onKeyUp(int keyCode, KeyEvent event) {
            throw new NoSuchMethodError("onKeyUp");
        }
    }

    /**
     * The shadow applies to this test only; instrumentedPackages makes Robolectric instrument
     * com.jaltalin.thirdsdk so the shadow can take effect.
     */
    @Test
    @Config(shadows = ShadowOlderThirdSdkManager.class, instrumentedPackages = "com.jaltalin.thirdsdk")
    public void callsThatTheThirdSdkLacksAnswerTheirDefaults() throws Exception {
        // The error must not escape: the platform call answers "", back and key-up answer false,
        // and the activity's back press falls back to finishing.
        assertEquals("", SdkManager.CallPlatformMethod("doInvite", "a|split|b|split|c"));
        assertFalse(SdkManager.onBackPressed());
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
