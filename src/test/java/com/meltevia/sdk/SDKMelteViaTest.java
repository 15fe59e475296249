/*
 * Exercises the SDKMelteVia facade end to end on Robolectric against a local GameServer. It covers
 * init with permissions, account, guest and social logins, the pay screens, the float window and
 * toolbar, tracking and the local database. Each callback the game would receive is written as
 * text to game, and awaitGame polls that list while idling the main looper, because network calls
 * finish on other threads and post back. restart drops the SDK's singletons and repoints the
 * statics copied from them, so a test can start again as after a relaunch. AppsFlyerLib,
 * AppEventsLogger, Chartboost, FacebookSdk and GoogleApiClient keep calls and settings in static
 * fields that setUp clears and tests set.
 */
package com.meltevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.evlato.vstar.VstarTracker;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garlelio.parameters.LikeResult;
import com.garlelio.resver.BroadcastSender;
import com.lanrevan.pay.LanreVan;
import com.meltevia.pay.handler.IabPayHandler;
import com.meltevia.pay.http.LoadingDialog;
import com.meltevia.sdk.facade.LocalDataStore;
import com.meltevia.sdk.floatwidget.ToolbarView;
import com.meltevia.sdk.interfaces.SwitchCallBack;
import com.meltevia.sdk.localbeans.LoginRecord;
import com.meltevia.sdk.localbeans.PayBean;
import com.meltevia.sdk.ui.AccountCenter;
import com.meltevia.sdk.ui.PayHost;
import com.meltevia.sdk.ui.portrait.PortraitPayHost;
import com.meltevia.sdk.utils.FileUtils;
import com.meltevia.sdk.utils.UserTypes;
import com.meltevia.sdk.utils.rsa.RsaUtil;
import com.meltevia.sdk.facade.SdkCallbackDispatcher;
import com.meltevia.sdk.floatwidget.FloatWindowManager;
import com.meltevia.sdk.interfaces.InitCallBack;
import com.meltevia.sdk.interfaces.LoginCallBack;
import com.meltevia.sdk.interfaces.PayCallBack;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.localbeans.SessionExtras;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.thirdparty.SocialLoginManager;
import com.meltevia.sdk.utils.PermissionHelper;
import com.meltevia.sdk.utils.ResourceUtil;

import gameserver.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKMelteViaTest {
    /**
     * Both permissions have to be granted before init runs, as
     * initRunsOnlyOnceThePermissionsAreGrantedAndReportsServerErrors shows.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    private GameServer server;
    private Activity activity;
    /** What reached the game's callbacks, in order. */
    private final List<String> game = new ArrayList<String>();

    /**
     * Each entry starts with the callback's name, so awaitGame("init") or awaitGame("login")
     * matches both success and failure.
     */
    private final InitCallBack initCallBack = new InitCallBack() {
        public void initSuccess() {
            game.add("initSuccess");
        }

        public void initFail(String msg) {
            game.add("initFail " + msg);
        }
    };
    /**
     * The user id and token are written into the entry so tests can compare them with the server
     * account and GlobalState.
     */
    private final LoginCallBack loginCallBack = new LoginCallBack() {
        public void loginSuccess(String token, UserInfo info) {
            game.add("loginSuccess " + info.getUserId() + " " + token);
        }

        public void loginFail(String msg) {
            game.add("loginFail " + msg);
        }
    };
    private final PayCallBack payCallBack = new PayCallBack() {
        public void payFinish() {
            game.add("payFinish");
        }

        public void payFail(String msg) {
            game.add("payFail " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; "1001" and "secret" are the app id and key that init passes.
        server = new GameServer(0, "1001", "secret").start();
        restart();
        // A fixed ANDROID_ID gives the SDK a known device id on every run.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        LanreVan.answerNext();
        // These libraries keep their recorded events in statics across tests, so they are emptied
        // before each one.
        AppsFlyerLib.getEvents().clear();
        AppEventsLogger.getEvents().clear();
        Chartboost.getCalls().clear();
    }

    /** A new process: the SDK's singletons and the caches taken from them start afresh. */
    private void restart() throws Exception {
        // onDestroy runs only when an earlier init left an activity, so that session is torn down
        // before its singletons are dropped.
        if (SDKManager.getInstance().getActivity() != null) {
            SDKMelteVia.onDestroy();
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The singletons are cleared first; then SdkCallbackDispatcher's listeners are pointed at
        // the new SDKManager's callbacks and LocalDataStore's context at the new activity, since
        // these statics hold references taken from the old objects.
        for (Class<?> c : new Class<?>[] {SDKManager.class, GlobalState.class, PermissionHelper.class,
                com.meltevia.pay.PayManager.class, IabPayHandler.class, LoadingDialog.class}) {
            set(c, "instance", null);
        }
        set(SdkCallbackDispatcher.class, "listeners", SDKManager.getInstance().getCallbacks());
        set(LocalDataStore.class, "appContext", activity);
    }

    @After
    public void tearDown() {
        SDKMelteVia.onDestroy();
        server.stop();
    }

    /**
     * Only static fields are set, hence the null target.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives up after ten seconds, checking every 10 ms and idling the main looper after each
     * failed check so posted work can finish.
     */
    private void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Scans every entry, not just the last, because other callbacks may land after the one
     * awaited.
     */
    private void awaitGame(final String prefix) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (String event : game) {
                    if (event.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The server URL a game gives, without the trailing slash. */
    private String url() {
        return server.baseUrl().substring(0, server.baseUrl().length() - 1);
    }

    /**
     * Resolves a string resource by name, so assertions compare with the SDK's own messages
     * instead of literals.
     */
    private String text(String name) {
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }

    /**
     * Answers null when the dialog has no such view, which
     * aSocialLoginWithoutTheServerGoesBackToTheLoginPage checks for.
     */
    private View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(activity, id));
    }

    /** Starts the SDK as a game does, the permissions granted. */
    private void init() throws Exception {
        // Granting first lets initSDK skip the permission request and run straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SDKMelteVia.initSDK(activity, 1001, "secret", url(), initCallBack);
        awaitGame("init");
    }

    /** Logs an account in through the login dialog. */
    private void login(String name, String password) throws Exception {
        SDKMelteVia.openLogin(activity, loginCallBack);
        // The latest dialog is the one openLogin just showed; the account and password are filled
        // into it before the button is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "cg_login_account")).setText(name);
        ((EditText) view(dialog, "cg_login_password")).setText(password);
        view(dialog, "cg_login_button").performClick();
        awaitGame("login");
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private List<String> appsFlyerEvents() {
        List<String> names = new ArrayList<String>();
        for (AppsFlyerLib.Event event : AppsFlyerLib.getEvents()) {
            names.add(event.name);
        }
        return names;
    }

    /** The float button, the toolbar panel and the welcome banner. */
    private View floatView(String name) throws Exception {
        // The names used are floatView, contentView and welcomeView, private fields of the float
        // window.
        return (View) field(SDKManager.getInstance().getFloatWindow(), name);
    }

    private PayBean order() {
        PayBean bean = new PayBean();
        bean.setGameZoneId("z1");
        bean.setRoleId("r1");
        bean.setLevel("10");
        bean.setGameOrderId("g-1");
        return bean;
    }

    /** Opens the pay screen for a logged-in player and waits for it. */
    private Dialog openPay() throws Exception {
        // Dialogs already shown are remembered so an earlier pay host is not taken for the new
        // one; landscape PayHost and portrait PortraitPayHost both count.
        final List<Dialog> before = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
        final Dialog[] host = new Dialog[1];
        SDKMelteVia.startPay(activity, order(), payCallBack);
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // If more than one new host shows, the last one found is kept.
                    if (!before.contains(dialog) && (dialog instanceof PayHost || dialog instanceof PortraitPayHost)) {
                        host[0] = dialog;
                    }
                }
                return host[0] != null;
            }
        });
        return host[0];
    }

    /** Taps the buy button of the first product in the product list inside root. */
    private void buyFirst(View root) {
        ListView list = (ListView) root.findViewById(ResourceUtil.getId(activity, "list_select"));
        // getView with no view to reuse builds a fresh row for position 0, and clicking its
        // img_btn runs the buy listener the adapter gives it.
        list.getAdapter().getView(0, null, list).findViewById(ResourceUtil.getId(activity, "img_btn")).performClick();
    }

    /** The latest alert, not the payment module's loading dialog. */
    private AlertDialog alert() {
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // The payment module's loading dialog is no AlertDialog, so it yields null here instead of
        // being taken for an alert.
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    @Test
    public void initAsksPermissionsAndStartsWithTheServersConfig() throws Exception {
        // Without granted permissions, initSDK first asks for them; the answer is handed back
        // through onRequestPermissionsResult with the same request code.
        SDKMelteVia.initSDK(activity, 1001, "secret", url(), initCallBack);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        SDKMelteVia.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        awaitGame("init");
        assertEquals("[initSuccess]", game.toString());
        // The product name comes from the server's init config: the first product of its first
        // payment.
        assertEquals("gem100", GlobalState.getInstance().getInitConfig().getPaymentInfo().getPayments().get(0)
                .getProducts().get(0).getProductName());
        // The provider's settings reach the payment module, and the float window is made.
        assertEquals("th", GlobalState.getInstance().getRoleInfo().getBlueMobileLanguage());
        assertEquals(5, com.lanrevan.pay.Client.getProductId());
        assertNotNull(SDKManager.getInstance().getFloatWindow());
        // Init also saves the toolbar image cus_0.png under the storage path.
        assertTrue(new File(FileUtils.getStoragePath() + "/pocket/image/toolbar/cus_0.png").isFile());
    }

    @Test
    public void initRunsOnlyOnceThePermissionsAreGrantedAndReportsServerErrors() throws Exception {
        SDKMelteVia.initSDK(activity, 1001, "secret", url(), initCallBack);
        // One denied permission is enough: after 300 ms and an idle, nothing has reached the game.
        SDKMelteVia.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Thread.sleep(300);
        idle();
        assertTrue(game.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A wrong key makes init fail with net_error_1100's text, and a later openLogin fails at
        // once with txt_noinit.
        SDKMelteVia.initSDK(activity, 1001, "wrong key", url(), initCallBack);
        awaitGame("init");
        assertEquals("[initFail " + text("net_error_1100") + "]", game.toString());
        SDKMelteVia.openLogin(activity, loginCallBack);
        assertEquals("loginFail " + text("txt_noinit"), game.get(1));
    }

    @Test
    public void loginOfANewAccountIsTrackedAsARegistration() throws Exception {
        init();
        login("alice", "pw1");
        UserInfo user = GlobalState.getInstance().getUserInfo();
        assertEquals("loginSuccess " + user.getUserId() + " " + GlobalState.getInstance().getToken(), game.get(1));
        // The server stores the account with the password as given.
        assertEquals("pw1", server.sdk.account("alice").get("password"));
        // A new account is tracked with registration before login.
        assertEquals("[registration, login]", appsFlyerEvents().toString());
        assertEquals("alice", ((TextView) floatView("welcomeView").findViewById(
                ResourceUtil.getId(activity, "txt_user_name"))).getText().toString());
        assertEquals(View.VISIBLE, floatView("welcomeView").getVisibility());
    }

    @Test
    public void aWrongPasswordShowsItsMessageAndTheDialogStays() throws Exception {
        init();
        login("alice", "pw1");
        game.clear();
        SDKMelteVia.openLogin(activity, loginCallBack);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "cg_login_account")).setText("alice");
        ((EditText) view(dialog, "cg_login_password")).setText("nope");
        view(dialog, "cg_login_button").performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) view(dialog, "cg_login_message")).getText().length() > 0;
            }
        });
        // A wrong password shows net_error_1101 in the dialog's own message view, keeps the dialog
        // open and sends the game nothing.
        assertEquals(text("net_error_1101"), ((TextView) view(dialog, "cg_login_message")).getText().toString());
        assertTrue(dialog.isShowing());
        assertTrue(game.isEmpty());
    }

    @Test
    public void guestLoginAndItsUpgradeToAnAccount() throws Exception {
        init();
        SDKMelteVia.openLogin(activity, loginCallBack);
        view(ShadowDialog.getLatestDialog(), "cg_login_guest").performClick();
        awaitGame("login");
        assertEquals(UserTypes.USER_TYPE_GUEST, GlobalState.getInstance().getUserInfo().getUserType());

        // showUpgrade opens the upgrade dialog for the guest now logged in.
        AccountCenter.showUpgrade(activity);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        ((EditText) view(upgrade, "cg_upgrade_account")).setText("bob");
        ((EditText) view(upgrade, "cg_upgrade_password")).setText("pw2");
        view(upgrade, "cg_upgrade_button").performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The name changes only after the server answers, so the test waits for it.
                return "bob".equals(GlobalState.getInstance().getUserInfo().getUserName());
            }
        });
        // The upgraded account has userType "2" on the server, and the new password is stored
        // locally as the last login of app 1001.
        assertEquals("2", server.sdk.account("bob").get("userType"));
        assertEquals("pw2", LocalDataStore.getUserAt(1001).getPassword());
    }

    @Test
    public void autoLoginLogsTheStoredAccountInAfterARestart() throws Exception {
        init();
        login("alice", "pw1");
        // After restart, init loads the stored account of app 1001 before any login is asked for.
        restart();
        AppsFlyerLib.getEvents().clear();
        game.clear();
        init();
        assertEquals("alice", GlobalState.getInstance().getUserInfo().getUserName());
        // autoLogin logs in that stored account without showing a dialog.
        SDKMelteVia.autoLogin(activity, loginCallBack);
        awaitGame("login");
        assertEquals("loginSuccess " + server.sdk.account("alice").get("userId") + " "
                + GlobalState.getInstance().getToken(), game.get(1));
        // Not a new account this time: only the login is tracked.
        assertEquals("[login]", appsFlyerEvents().toString());
    }

    @Test
    public void startPayRefusesBeforeInitBeforeLoginAndWithoutAnOrder() throws Exception {
        // Refusals and successes interleave in game: payFail at 0, initSuccess at 1, payFail at 2,
        // loginSuccess at 3 and payFail at 4, which is why only the even indexes are checked.
        SDKMelteVia.startPay(activity, order(), payCallBack);
        init();
        SDKMelteVia.startPay(activity, order(), payCallBack);
        login("alice", "pw1");
        SDKMelteVia.startPay(activity, null, payCallBack);
        assertEquals("payFail " + text("txt_noinit"), game.get(0));
        assertEquals("payFail " + text("txt_nologin"), game.get(2));
        assertEquals("payFail " + text("txt_pay_bean_null"), game.get(4));
    }

    @Test
    public void payThroughACardItemReachesPayFinishAndIsStored() throws Exception {
        init();
        login("alice", "pw1");
        Dialog host = openPay();
        ListView channels = (ListView) view(host, "list_channels");
        // Position 1 is a card item whose product is paid by code 4, which goes through the
        // provider's SMS method.
        assertEquals(3, channels.getAdapter().getCount());
        shadowOf(channels).performItemClick(1);
        LanreVan.answerNext(200);
        buyFirst(view(host, "layout_content"));
        // Code 4 asks to confirm first.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitGame("payFinish");
        assertEquals("payBySMS", LanreVan.lastRequest().get("method"));
        // Success shows txt_buy_success_tip, and the stored order read back through queryOrders
        // keeps the currency THB.
        assertEquals(text("txt_buy_success_tip"), shadowOf(alert()).getMessage().toString());
        assertEquals("THB", LocalDataStore.queryOrders(1, 10, "0").get(0).getCurrency());
        // Confirming the success alert closes the pay host.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(host.isShowing());
    }

    @Test
    public void aFailedPaymentShowsItsErrorAndTheScreenStays() throws Exception {
        init();
        login("alice", "pw1");
        Dialog host = openPay();
        shadowOf((ListView) view(host, "list_channels")).performItemClick(1);
        // NOT_PAID is queued so the provider refuses this payment.
        LanreVan.answerNext(LanreVan.NOT_PAID);
        buyFirst(view(host, "layout_content"));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return alert() != null && text("txt_buy_fail").equals(shadowOf(alert()).getTitle().toString());
            }
        });
        // The error alert shows net_error_30400's text; confirming it leaves the pay host open,
        // and payFinish never reaches the game.
        assertEquals(text("net_error_30400"), shadowOf(alert()).getMessage().toString());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(host.isShowing());
        assertTrue(game.toString(), !game.contains("payFinish"));
    }

    /**
     * The land qualifier gives the landscape PayHost, whose first payment is Google Play (channel
     * 1), each product listed as "100 = 0.99 USD".
     */
    @Test
    @Config(qualifiers = "land")
    public void inLandscapeThePayHostListsTheGooglePlayProducts() throws Exception {
        init();
        login("alice", "pw1");
        PayHost host = (PayHost) openPay();
        assertEquals(1, host.getPayment().getChannel());
        ListView list = (ListView) view(host, "list_select");
        assertEquals("100 = 0.99 USD", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(ResourceUtil.getId(activity, "txt_name"))).getText().toString());
        // A card channel lists its items, then the chosen item's products.
        shadowOf((ListView) view(host, "list_payments")).performItemClick(1);
        shadowOf((ListView) view(host, "list_items")).performItemClick(0);
        buyFirst(view(host, "layout_item_content"));
        // Buying the item's product sets pay code 4 and thirdCardName "bank" from the config, then
        // shows the txt_warn confirm alert.
        assertEquals(4, GlobalState.getInstance().getPayInfo().getCode());
        assertEquals("bank", GlobalState.getInstance().getRoleInfo().getThirdCardName());
        assertEquals(text("txt_warn"), shadowOf(alert()).getTitle().toString());
    }

    @Test
    public void aGuestIsOfferedTheUpgradeAfterPaying() throws Exception {
        init();
        SDKMelteVia.openLogin(activity, loginCallBack);
        view(ShadowDialog.getLatestDialog(), "cg_login_guest").performClick();
        awaitGame("login");
        Dialog host = openPay();
        shadowOf((ListView) view(host, "list_channels")).performItemClick(1);
        LanreVan.answerNext(200);
        buyFirst(view(host, "layout_content"));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitGame("payFinish");
        // After payFinish a guest is shown txt_tourist_update_tips; confirming closes the pay host
        // and opens the upgrade dialog.
        assertEquals(text("txt_tourist_update_tips"), shadowOf(alert()).getMessage().toString());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(host.isShowing());
        assertNotNull(view(ShadowDialog.getLatestDialog(), "cg_upgrade_account"));
    }

    @Test
    public void itemCodesSelectPayCodesAndOfflineAsksForThePhone() throws Exception {
        // Inserting items with codes "27" (thirdCardName "w") and "28" before the "29" entry
        // leaves four channel-21 items to choose from.
        server.sdk.setInitConfig(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/gameserver/init.json")), "UTF-8")
                .replace("{\"channel\":21,\"code\":\"29\"", "{\"channel\":21,\"code\":\"27\",\"thirdCardName\":\"w\"},"
                        + "{\"channel\":21,\"code\":\"28\"},{\"channel\":21,\"code\":\"29\""));
        init();
        login("alice", "pw1");
        // Position 1 + i gives pay code expected[i] and card type 26 + i; position 3, for example,
        // gives code 6 and card type "28".
        int[] expected = {4, 5, 6, 7};
        Dialog host = null;
        for (int i = 0; i < 4; i++) {
            host = openPay();
            shadowOf((ListView) view(host, "list_channels")).performItemClick(1 + i);
            buyFirst(view(host, "layout_content"));
            assertEquals(expected[i], GlobalState.getInstance().getPayInfo().getCode());
            assertEquals(String.valueOf(26 + i), GlobalState.getInstance().getRoleInfo().getCardType());
            // The last host stays open because its phone form is used below.
            if (i < 3) {
                host.dismiss();
            }
        }
        // Code 7 asked for the phone number; confirming sends it with the order.
        assertEquals(View.VISIBLE, view(host, "layout_phone").getVisibility());
        // 201 and then 200: the offline payment stays open and its query completes it.
        LanreVan.answerNext(201, 200);
        ((EditText) view(host, "edit_phone")).setText("0812345678");
        view(host, "btn_phone_confirm").performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return LanreVan.lastRequest().containsKey("method");
            }
        });
        // The number typed into edit_phone is what the pay info carries with the order.
        assertEquals("0812345678", GlobalState.getInstance().getPayInfo().getPhoneNum());
    }

    @Test
    public void bindZoneAfterLoginKeepsTheRoleAndTracksACreatedOne() throws Exception {
        init();
        // The call before login records nothing: after the second call the server holds exactly
        // one role.
        SDKMelteVia.bindZone("z1", "r1", "10", true);
        login("alice", "pw1");
        SDKMelteVia.bindZone("z1", "r1", "10", true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.sdk.roles().size() == 1;
            }
        });
        assertEquals("true", server.sdk.roles().get(0).get("created"));
        assertEquals("r1", server.sdk.roles().get(0).get("roleId"));
        // A role sent as created is tracked as "Create Role".
        assertTrue(appsFlyerEvents().contains("Create Role"));
    }

    @Test
    public void switchAccountFromTheAccountCenter() throws Exception {
        init();
        login("alice", "pw1");
        SDKMelteVia.addSwitchListener(new SwitchCallBack() {
            public void doSwitch() {
                game.add("doSwitch");
            }
        });
        AccountCenter.show(activity);
        // Switching calls the game's switch listener and hides the float, and showFloat alone does
        // not bring it back.
        view(ShadowDialog.getLatestDialog(), "cg_account_switch").performClick();
        assertEquals("doSwitch", game.get(game.size() - 1));
        assertEquals(View.GONE, floatView("floatView").getVisibility());
        SDKMelteVia.showFloat();
        assertEquals(View.GONE, floatView("floatView").getVisibility());
    }

    @Test
    public void floatFollowsResumeAndPauseAndItsToolbarOpensThePages() throws Exception {
        init();
        login("alice", "pw1");
        // Idling lets the float appear once login has posted its work.
        idle();
        assertEquals(View.VISIBLE, floatView("floatView").getVisibility());
        SDKMelteVia.onPause();
        assertEquals(View.GONE, floatView("floatView").getVisibility());
        SDKMelteVia.onResume();
        assertEquals(View.VISIBLE, floatView("floatView").getVisibility());

        LinearLayout grid = (LinearLayout) floatView("contentView").findViewById(
                ResourceUtil.getId(activity, "widget_gridview_ly"));
        // The toolbar's first three entries open the account center, customer service and a web
        // view loading the server's forum page.
        grid.getChildAt(0).findViewById(ResourceUtil.getId(activity, "layout_touch")).performClick();
        assertNotNull(view(ShadowDialog.getLatestDialog(), "cg_account_switch"));
        grid.getChildAt(1).findViewById(ResourceUtil.getId(activity, "layout_touch")).performClick();
        assertNotNull(view(ShadowDialog.getLatestDialog(), "cg_service_close"));
        grid.getChildAt(2).findViewById(ResourceUtil.getId(activity, "layout_touch")).performClick();
        WebView web = (WebView) view(ShadowDialog.getLatestDialog(), "cg_web_view");
        assertEquals(server.baseUrl() + "forum", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void floatWindowsAreTheActivitysAndAToolbarFirstBuiltWithoutAUserFillsAfterLogin() throws Exception {
        init();
        // From API 26 an app that targets 26 or higher may add no toast window; the activity's may.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION,
                ((WindowManager.LayoutParams) floatView("floatView").getLayoutParams()).type);
        // Built after init but before any login, so the first populateItems runs without a user
        // and the second, after login, has to fill the same grid.
        ToolbarView toolbar = new ToolbarView(SDKManager.getInstance().getFloatWindow(), activity);
        toolbar.populateItems();
        login("alice", "pw1");
        toolbar.populateItems();
        LinearLayout grid = (LinearLayout) toolbar.findViewById(ResourceUtil.getId(activity, "widget_gridview_ly"));
        // The account, customer service and Forum entries, then the block.
        assertEquals(4, grid.getChildCount());
    }

    @Test
    public void backShowsTheExitScreenWhenTheConfigEnablesItElseTheConfirmDialog() throws Exception {
        init();
        // With the server's default config, back shows the exit screen with cg_exit_exit.
        SDKMelteVia.onBackPressed(activity);
        assertNotNull(view(ShadowDialog.getLatestDialog(), "cg_exit_exit"));

        // A restart is needed so a fresh init fetches the changed config.
        restart();
        server.sdk.setInitConfig("{\"handlerBtns\":[],\"paymentInfo\":{\"payments\":[]}}");
        init();
        SDKMelteVia.onBackPressed(activity);
        // With only empty handlerBtns and payments in the config, back shows the txt_exit_tip
        // alert instead.
        assertEquals(text("txt_exit_tip"), shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void socialEventsBroadcastByThePlugInAreUploaded() throws Exception {
        init();
        login("alice", "pw1");
        // The receiver has to be registered before the broadcast, or the LikeResult is not
        // uploaded.
        SDKMelteVia.registerBroadcastReceiver(activity);
        LikeResult like = new LikeResult();
        like.setUserId("fb-1");
        like.setUserName("Alice");
        like.setPlatform("facebook");
        BroadcastSender.sendBroad(activity, like);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.sdk.events().size() == 1;
            }
        });
        // A like arrives on the server as event type "1" with the broadcast's id and platform.
        assertEquals("1", server.sdk.events().get(0).get("type"));
        assertEquals("fb-1", server.sdk.events().get(0).get("id"));
        assertEquals("facebook", server.sdk.events().get(0).get("platform"));
    }

    @Test
    public void trackingReachesTheNetworksOfTheChannelsFile() throws Exception {
        init();
        // Each network gets the keys of the channels file: Chartboost starts with its app id and
        // signature, AppEventsLogger's second event is the tutorial completion, and AppsFlyer
        // holds its dev key.
        assertEquals("startWithAppId cb-test-app-1 cb-test-signature-1", Chartboost.getCalls().get(0));
        assertEquals("fb_mobile_tutorial_completion", AppEventsLogger.getEvents().get(1).name);
        assertEquals("af-test-dev-key-1", AppsFlyerLib.getInstance().devKey);
    }

    @Test
    public void theMobvistaChannelTracksThroughVstar() throws Exception {
        // Sets the manifest meta-data channel to "mobvistaSDK" in the package info Robolectric
        // serves; the finally removes it so later tests keep their channel.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("channel", "mobvistaSDK");
        // VstarTracker sends to the URL in this system property, pointed at the local server and
        // cleared in finally.
        System.setProperty(VstarTracker.URL_PROPERTY, server.baseUrl());
        try {
            init();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return server.vstar.received().size() == 1;
                }
            });
            assertEquals("install", server.vstar.received().get(0).get("event"));
            // This channel reports install to Vstar and never starts Chartboost.
            assertTrue(Chartboost.getCalls().isEmpty());
            // A first login, with no pay info yet: registration and login (sent on parallel threads, so
            // in either order), without a role id.
            login("alice", "pw1");
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return server.vstar.received().size() == 3;
                }
            });
            String userId = String.valueOf(GlobalState.getInstance().getUserInfo().getUserId());
            java.util.Set<Object> events = new java.util.HashSet<Object>();
            for (int i = 1; i < 3; i++) {
                events.add(server.vstar.received().get(i).get("event"));
                // Both events carry the user id under "type".
                assertEquals(userId, server.vstar.received().get(i).get("type"));
                assertNull(server.vstar.received().get(i).get("roleId"));
            }
            assertEquals(new java.util.HashSet<Object>(java.util.Arrays.asList("registration", "login")), events);
        } finally {
            System.clearProperty(VstarTracker.URL_PROPERTY);
            info.applicationInfo.metaData.remove("channel");
        }
    }

    @Test
    public void theLocalStoreKeepsPasswordsEncryptedAndTheLastLoginOfEachApp() throws Exception {
        init();
        login("alice", "pw1");
        // The database lives under pocket/ in the storage path; the stored password differs from
        // "pw1" but decrypts with RsaUtil to it, and LocalDataStore hands it back decrypted.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FileUtils.getStoragePath() + "/pocket/pocket_sdk_v1.db",
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select password from user_table", null);
        assertTrue(c.moveToFirst());
        assertFalse("pw1".equals(c.getString(0)));
        assertEquals("pw1", RsaUtil.decrypt(c.getString(0)));
        c.close();
        db.close();
        assertEquals("pw1", LocalDataStore.getAllUsers().get(0).getPassword());

        UserInfo other = new UserInfo();
        other.setUserId(9);
        other.setUserName("carol");
        // Last logins are kept per app: 1001 gives alice, 2002 gives carol, 3003 has none and
        // gives null, and saving the record again under 1001 replaces alice with carol.
        LocalDataStore.saveUser(other);
        LoginRecord record = new LoginRecord();
        record.setAppId(2002);
        record.setUserId(9);
        LocalDataStore.saveLoginRecord(record);
        assertEquals("alice", LocalDataStore.getUserAt(1001).getUserName());
        assertEquals("carol", LocalDataStore.getUserAt(2002).getUserName());
        assertNull(LocalDataStore.getUserAt(3003));
        record.setAppId(1001);
        LocalDataStore.saveLoginRecord(record);
        assertEquals("carol", LocalDataStore.getUserAt(1001).getUserName());
    }

    @Test
    public void aLegacyDatabaseIsMigratedAtInit() throws Exception {
        // A version-1 database at pocketgames/sdk_v2.db with the older table layout is written
        // before init.
        File legacy = new File(FileUtils.getStoragePath() + "/pocketgames/sdk_v2.db");
        legacy.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacy, null);
        db.execSQL("create table user_table(userId integer, userName text, password text, accountType integer,"
                + " userType integer, thirdPartyId text, email text, nickName text)");
        db.execSQL("create table order_list_table(userId integer, appId integer, transactionId text, amount text,"
                + " currency text, channel text, status integer, chargingType text, clientDate text)");
        db.execSQL("create table last_login_table(appId integer, userId integer)");
        db.execSQL("insert into user_table values(4, 'dave', ?, 1, 2, null, 'd@x.y', null)",
                new Object[] {RsaUtil.encrypt("pw4")});
        db.execSQL("insert into order_list_table values(4, 1001, 'SO9', '1.00', 'USD', '1', 200, null, '1')");
        db.execSQL("insert into last_login_table values(1001, 4)");
        db.setVersion(1);
        db.close();
        // Init migrates it: dave becomes the current user with his password decrypted as "pw4",
        // and his order SO9 is readable through queryOrders.
        init();
        UserInfo user = GlobalState.getInstance().getUserInfo();
        assertEquals("dave", user.getUserName());
        assertEquals("pw4", user.getPassword());
        assertEquals("SO9", LocalDataStore.queryOrders(4, 10, "0").get(0).getOrderNo());
    }

    @Test
    public void toolbarEntriesFollowTheUserType() throws Exception {
        init();
        // A guest with a platform account gets the bind-account label and a red spot, user type 2
        // gets the user center and a red spot, and a Facebook third-party user gets the user
        // center without one.
        int[][] users = {{UserTypes.USER_TYPE_GUEST, UserTypes.ACCOUNT_TYPE_PLATFORM},
                {2, UserTypes.ACCOUNT_TYPE_PLATFORM}, {UserTypes.USER_TYPE_THIRD_PARTY, UserTypes.ACCOUNT_TYPE_FACEBOOK}};
        String[] names = {"float_button_bind_account", "float_button_user_center", "float_button_user_center"};
        boolean[] red = {true, true, false};
        FloatWindowManager window = SDKManager.getInstance().getFloatWindow();
        // The init config's Forum button has no red spot here.
        for (int i = 0; i < users.length; i++) {
            UserInfo user = new UserInfo();
            user.setUserType(users[i][0]);
            user.setAccountType(users[i][1]);
            GlobalState.getInstance().setUserInfo(user);
            // Clearing handlerBtns each round leaves only the three built-in entries, so any red
            // spot comes from the account entry alone.
            GlobalState.getInstance().getInitConfig().getHandlerBtns().clear();
            ToolbarView toolbar = new ToolbarView(window, activity);
            toolbar.populateItems();
            LinearLayout grid = (LinearLayout) toolbar.findViewById(ResourceUtil.getId(activity, "widget_gridview_ly"));
            assertEquals(3, grid.getChildCount());
            assertEquals(text(names[i]), ((TextView) grid.getChildAt(0).findViewById(
                    ResourceUtil.getId(activity, "dk_tv_sus_account"))).getText().toString());
            assertEquals(red[i], window.hasRedSpot());
        }
    }

    /** Opens the login dialog and taps its Facebook or Google button. */
    private void socialLogin(String button) {
        SDKMelteVia.openLogin(activity, loginCallBack);
        view(ShadowDialog.getLatestDialog(), button).performClick();
    }

    /** The player accepts Facebook's login screen. */
    private void acceptFacebook() {
        // The Facebook screen is the next activity started for result; handing back its request
        // code with RESULT_OK and no data makes the SDK treat the login as accepted.
        SDKMelteVia.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_OK, null);
    }

    @Test
    public void facebookLoginReachesTheGameAndFindsTheSameAccountAgain() throws Exception {
        // Clearing signedIn makes each test start signed out of Facebook.
        FacebookSdk.signedIn = null;
        init();
        socialLogin("cg_login_facebook");
        acceptFacebook();
        awaitGame("login");
        // The server keys the account as "fb-" plus the Facebook id and records it as a
        // third-party user.
        String userId = server.sdk.account("fb-" + FacebookSdk.accountId).get("userId");
        assertEquals("loginSuccess " + userId + " " + GlobalState.getInstance().getToken(), game.get(1));
        assertEquals(String.valueOf(UserTypes.USER_TYPE_THIRD_PARTY), server.sdk.account("fb-" + FacebookSdk.accountId)
                .get("userType"));

        socialLogin("cg_login_facebook");
        acceptFacebook();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return game.size() == 3;
            }
        });
        assertTrue(game.get(2).startsWith("loginSuccess " + userId + " "));
        // The second login finds the same user id, so registration is tracked only once.
        assertEquals("[registration, login, login]", appsFlyerEvents().toString());
    }

    @Test
    public void aSocialLoginWithoutTheServerGoesBackToTheLoginPage() throws Exception {
        FacebookSdk.signedIn = null;
        init();
        // The port is kept so the restarted server answers at the same URL the SDK was given.
        int port = server.port();
        server.stop();
        socialLogin("cg_login_facebook");
        acceptFacebook();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        await(new Callable<Boolean>() {
            public Boolean call() {
                View message = view(dialog, "cg_login_message");
                return message != null && ((TextView) message).getText().length() > 0;
            }
        });
        // A refused connection shows net_error_111111 in the login dialog, and only initSuccess
        // has reached the game.
        assertEquals(text("net_error_111111"), ((TextView) view(dialog, "cg_login_message")).getText().toString());
        assertEquals(1, game.size());

        server = new GameServer(port, "1001", "secret").start();
        // Retrying from the same dialog with the server back logs in and closes it.
        view(dialog, "cg_login_facebook").performClick();
        acceptFacebook();
        awaitGame("login");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void googleLoginReachesTheGame() throws Exception {
        // With services present and GET_ACCOUNTS granted, the Google sign-in runs without a
        // permission prompt.
        GoogleApiClient.servicesMissing = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        init();
        socialLogin("cg_login_google");
        awaitGame("login");
        // The account is keyed by the Google id plus "@google" and stores the account name as
        // email.
        Map<String, String> account = server.sdk.account(GoogleApiClient.accountId + "@google");
        assertEquals("loginSuccess " + account.get("userId") + " " + GlobalState.getInstance().getToken(), game.get(1));
        assertEquals(GoogleApiClient.accountName, account.get("email"));
        assertEquals(GoogleApiClient.accountId, account.get("thirdPartyId"));
    }

    @Test
    public void withoutGooglePlayServicesTheirToastShows() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        init();
        // Set only after init and reset in finally so later tests see the services present.
        GoogleApiClient.servicesMissing = true;
        try {
            socialLogin("cg_login_google");
            idle();
            assertEquals(text("txt_google_service_missing"), ShadowToast.getTextOfLatestToast());
            assertEquals(1, game.size());
        } finally {
            GoogleApiClient.servicesMissing = false;
        }
    }

    /** Lets the main thread and the background work run for a second. */
    private void settle() throws Exception {
        // 40 rounds of 25 ms make about a second.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void aDeniedAccountsPermissionStartsNoGoogleSignIn() throws Exception {
        init();
        socialLogin("cg_login_google");
        SDKMelteVia.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {PackageManager.PERMISSION_DENIED});
        settle();
        // A denied permission leaves only initSuccess in game and no Google account on the server.
        assertEquals(1, game.size());
        assertNull(server.sdk.account(GoogleApiClient.accountId + "@google"));
    }

    @Test
    public void aFacebookLoginRetriedAfterAnEmptyProfileAnswerWaitsForBothAnswers() throws Exception {
        FacebookSdk.signedIn = null;
        // The static account fields are saved so the finally can put them back for the retry and
        // later tests.
        String[] account = {FacebookSdk.accountId, FacebookSdk.accountName, FacebookSdk.accountEmail};
        init();
        // "/me" answers {} for an account with no fields; "/me/ids_for_business" still answers.
        FacebookSdk.accountId = FacebookSdk.accountName = FacebookSdk.accountEmail = null;
        try {
            socialLogin("cg_login_facebook");
            acceptFacebook();
            settle();
        } finally {
            FacebookSdk.accountId = account[0];
            FacebookSdk.accountName = account[1];
            FacebookSdk.accountEmail = account[2];
        }
        // The empty profile gives the first attempt no callback at all.
        assertEquals(1, game.size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        view(dialog, "cg_login_facebook").performClick();
        acceptFacebook();
        SessionExtras pending = (SessionExtras) field(SocialLoginManager.getInstance(), "thirdPartyAccount");
        // Runs main-thread tasks one at a time: as long as the scope ids are missing, the login
        // dialog must still have its Facebook button, so nothing was handed over early.
        while (pending.getScopeIdMap() == null) {
            assertNotNull("handed over without the scope ids", view(dialog, "cg_login_facebook"));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        awaitGame("login");
        assertEquals(2, game.size());
    }

    @Test
    public void facebookLoginCompletesOnlyOnceBothRequestsAnsweredWithTheScopeIdsRewritten() throws Exception {
        FacebookSdk.signedIn = null;
        // A second app id makes the scope id map hold two entries; the finally empties the list
        // again.
        FacebookSdk.otherAppIds.add("555");
        try {
            init();
            socialLogin("cg_login_facebook");
            acceptFacebook();
            // The first of the two answers alone hands over nothing.
            SocialLoginManager social = SocialLoginManager.getInstance();
            // Tasks run one by one until either answer has loaded; exactly one flag is then set,
            // and 200 ms later the server still has no account, so one answer alone logs nobody
            // in.
            while (!(Boolean) field(social, "facebookInfoLoaded") && !(Boolean) field(social, "facebookMapLoaded")) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertFalse(field(social, "facebookInfoLoaded").equals(field(social, "facebookMapLoaded")));
            Thread.sleep(200);
            assertNull(server.sdk.account("fb-" + FacebookSdk.accountId));
            awaitGame("login");
            // Once both answers are in, the map lists this app's facebook_login_id with its scope
            // id first, then app "555"; each entry names its app under fbId, with no app key left.
            org.json.JSONArray map = new org.json.JSONArray(GlobalState.getInstance().getRoleInfo().getScopeIdMap());
            String app = text("facebook_login_id");
            assertEquals(2, map.length());
            assertEquals(app, map.getJSONObject(0).getString("fbId"));
            assertEquals(FacebookSdk.idForApp(app), map.getJSONObject(0).getString("scopeId"));
            assertEquals(FacebookSdk.idForApp("555"), map.getJSONObject(1).getString("scopeId"));
            assertFalse(map.getJSONObject(0).has("app"));
        } finally {
            FacebookSdk.otherAppIds.clear();
        }
    }
}
