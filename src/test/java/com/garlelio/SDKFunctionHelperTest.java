/*
 * Drives SDKFunctionHelper through login, photo and link share, invites and page like on a
 * Robolectric activity, with the Facebook SDK classes steered by static FacebookSdk fields for the
 * session, installed app, network and account data. An action opens a Facebook screen for result;
 * the test answers it through the helper's onActivityResult. It then idles the main looper so that
 * the follow-up "/me" or page request and its callbacks run. A success reaches the Outcome
 * callback and one "COM.POCKET.FUNCTION" broadcast whose "type" extra names the action: 0 login, 1
 * like, 2 share, 3 invites. A native helper goes through the SDK dialogs, and a non-native one
 * logs in first and then reads the account.
 */
package com.garlelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.garlelio.callback.InvitesCallBack;
import com.garlelio.callback.LikeCallBack;
import com.garlelio.callback.LoginCallBack;
import com.garlelio.callback.ShareCallBack;
import com.garlelio.parameters.InvitesResult;
import com.garlelio.parameters.LikeResult;
import com.garlelio.parameters.LoginResult;
import com.garlelio.parameters.ParametersBean;
import com.garlelio.parameters.ShareResult;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKFunctionHelperTest {
    /**
     * APP is the application id put on each bean; PAGE is the page a like targets, which comes
     * back as the LikeResult's post id.
     */
    private static final String APP = "555";
    private static final String PAGE = "1402";

    private Activity activity;
    /**
     * A 4x4 bitmap is enough for the photo share paths.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    /** Records how an action ended: "success", "cancel" or "error", and the result it carried. */
    static class Outcome implements LoginCallBack, ShareCallBack, LikeCallBack, InvitesCallBack {
        String how;
        Object result;

        private void end(String how, Object result) {
            this.how = how;
            this.result = result;
        }

        public void onSuccess(LoginResult r) { end("success", r); }
        public void onSuccess(ShareResult r) { end("success", r); }
        public void onSuccess(LikeResult r) { end("success", r); }
        public void onSuccess(InvitesResult r) { end("success", r); }
        public void onCancel() { end("cancel", null); }
        public void onError() { end("error", null); }
    }

    @Before
    public void setUp() {
        // The stand-in's state is static and outlives a test.
        FacebookSdk.setApplicationId(null);
        // Every test starts with no application id, no session, the Facebook app installed, the
        // network on, and account "7001" with a name and email for the account lookup to return.
        FacebookSdk.signedIn = null;
        FacebookSdk.appInstalled = true;
        FacebookSdk.offline = false;
        FacebookSdk.accountId = "7001";
        FacebookSdk.accountName = "Ann Lee";
        FacebookSdk.accountEmail = "ann@example.com";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** As ThirdSdkManager builds it: channel 1. */
    private SDKFunctionHelper helper(boolean isNative) {
        // The channel list holds only 1, so getChannelType is 1 and results carry platform "1".
        return new SDKFunctionHelper(activity, Arrays.asList(1), isNative);
    }

    private static ParametersBean bean(String appId) {
        ParametersBean bean = new ParametersBean();
        bean.setApplicationId(appId);
        bean.setAppLinkUrl("https://example.com/game");
        bean.setPreviewImageUrl("https://example.com/game.png");
        return bean;
    }

    /** The Facebook screen last opened returns resultCode; the host forwards it as ThirdSdkManager does. */
    private ShadowActivity.IntentForResult screenReturns(SDKFunctionHelper helper, int resultCode) {
        // Consumes the next intent started for result, so each screen is answered once; a null
        // here means the action opened no screen.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The helper's own request code is passed back so the result is routed to the action's
        // callback; no data intent is given.
        helper.onActivityResult(screen.requestCode, resultCode, null);
        // Idling runs the requests and callbacks that the result starts.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The one COM.POCKET.FUNCTION broadcast sent, to this app's package, of the given type. */
    private Intent broadcast(int type) {
        // Exactly one broadcast is expected, so tests that run two actions clear the list between
        // them.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals("COM.POCKET.FUNCTION", intent.getAction());
        assertEquals("com.jaltalin.u3d", intent.getPackage());
        assertEquals(type, intent.getIntExtra("type", -1));
        return intent;
    }

    /**
     * A share's post id starts with the account id and '_', and the broadcast repeats it in its
     * serializable "result" extra with the user id in "id", which is null when shared through the
     * dialog.
     */
    private void assertPostedBy(Outcome outcome, String userId) {
        assertEquals("success", outcome.how);
        ShareResult result = (ShareResult) outcome.result;
        assertTrue(result.getPostId(), result.getPostId().startsWith("7001_"));
        assertEquals(userId, result.getUserId());
        Intent intent = broadcast(2);
        assertEquals(result.getPostId(), ((ShareResult) intent.getSerializableExtra("result")).getPostId());
        assertEquals(userId, intent.getStringExtra("id"));
    }

    private void assertSharedThroughLogin(SDKFunctionHelper helper, Outcome outcome) {
        // The non-native share first opens a login screen; after it, the account lookup fills the
        // user name, email and platform "1" of the result.
        screenReturns(helper, Activity.RESULT_OK);
        assertPostedBy(outcome, "7001");
        ShareResult result = (ShareResult) outcome.result;
        assertEquals("Ann Lee", result.getUserName());
        assertEquals("ann@example.com", result.getEmail());
        assertEquals("1", result.getPlatform());
    }

    @Test
    public void sharesAPhotoThroughTheDialogOrAfterALogin() {
        SDKFunctionHelper nativeHelper = helper(true);
        Outcome viaDialog = new Outcome();
        // The native photo share opens the share dialog; its OK gives a post id but no user id.
        nativeHelper.doShare(activity, bean(APP), bitmap, viaDialog);
        screenReturns(nativeHelper, Activity.RESULT_OK);
        assertPostedBy(viaDialog, null);

        // Cleared so that broadcast(2) again finds exactly one intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        SDKFunctionHelper direct = helper(false);
        Outcome viaApi = new Outcome();
        direct.doShare(activity, bean(APP), bitmap, viaApi);
        assertSharedThroughLogin(direct, viaApi);
    }

    @Test
    public void sharesALinkThroughTheDialogOrAfterALogin() {
        SDKFunctionHelper nativeHelper = helper(true);
        Outcome viaDialog = new Outcome();
        nativeHelper.doShare(activity, bean(APP), viaDialog);
        screenReturns(nativeHelper, Activity.RESULT_OK);
        assertPostedBy(viaDialog, null);

        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        SDKFunctionHelper direct = helper(false);
        Outcome viaApi = new Outcome();
        direct.doShare(activity, bean(APP), viaApi);
        assertSharedThroughLogin(direct, viaApi);
    }

    @Test
    public void invitesFriends() {
        SDKFunctionHelper helper = helper(true);
        Outcome outcome = new Outcome();
        // Invites report success with platform "1" in the result and in the type-3 broadcast.
        helper.doInvites(activity, bean(APP), outcome);
        screenReturns(helper, Activity.RESULT_OK);
        assertEquals("success", outcome.how);
        assertEquals("1", ((InvitesResult) outcome.result).getPlatform());
        assertEquals("1", broadcast(3).getStringExtra("platform"));
    }

    @Test
    public void likesAPageAfterALoginOrByTheLikeButton() {
        SDKFunctionHelper direct = helper(false);
        Outcome outcome = new Outcome();
        // The non-native like opens the login screen first; after it, the account and page lookups
        // fill the result with the page id as post id.
        direct.doLike(activity, bean(APP), PAGE, outcome);
        screenReturns(direct, Activity.RESULT_OK);
        LikeResult result = (LikeResult) outcome.result;
        assertEquals(PAGE, result.getPostId());
        assertEquals("7001", result.getUserId());
        assertEquals("Ann Lee", result.getUserName());
        assertEquals("ann@example.com", result.getEmail());
        Intent intent = broadcast(1);
        assertEquals("7001", intent.getStringExtra("id"));
        assertEquals("1", intent.getStringExtra("platform"));
        // After the like succeeds, a second screen is opened for the page, carrying its id as the
        // object id extra.
        assertEquals(PAGE, shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra(FacebookActivity.EXTRA_OBJECT_ID));

        // The native like reports at once, with no result, and clicks the like button 300 ms later.
        Outcome native_ = new Outcome();
        helper(true).doLike(activity, bean(APP), PAGE, native_);
        assertEquals("success", native_.how);
        // Nothing opens before the 300 ms delay has run.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(PAGE, shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra(FacebookActivity.EXTRA_OBJECT_ID));
    }

    @Test
    public void logsIn() {
        SDKFunctionHelper helper = helper(true);
        Outcome outcome = new Outcome();
        helper.doLogin(activity, bean(APP), outcome);
        screenReturns(helper, Activity.RESULT_OK);
        LoginResult result = (LoginResult) outcome.result;
        assertEquals("7001", result.getUserId());
        assertEquals("Ann Lee", result.getUserName());
        assertEquals("ann@example.com", result.getEmail());
        Intent intent = broadcast(0);
        assertEquals("7001", intent.getStringExtra("id"));
        assertEquals("Ann Lee", intent.getStringExtra("name"));
        assertEquals("ann@example.com", intent.getStringExtra("email"));
        // Logging in also sets the bean's application id on FacebookSdk.
        assertEquals(APP, FacebookSdk.getApplicationId());
    }

    @Test
    public void aNewAppIdLogsOutAndTheSameOneKeepsTheSession() {
        SDKFunctionHelper helper = helper(true);
        helper.doLogin(activity, bean(APP), new Outcome());
        screenReturns(helper, Activity.RESULT_OK);
        // signedIn holds the session that the login left behind.
        assertNotNull(FacebookSdk.signedIn);

        helper.doShare(activity, bean(APP), bitmap, new Outcome());
        // A share with the same application id keeps that session.
        assertNotNull(FacebookSdk.signedIn);

        helper.doShare(activity, bean("556"), bitmap, new Outcome());
        // A different application id ends the session and switches the SDK to "556" before the
        // share goes on.
        assertNull(FacebookSdk.signedIn);
        assertEquals("556", FacebookSdk.getApplicationId());
    }

    @Test
    public void theMeReplyGoesToTheActionPendingWhenItArrives() {
        SDKFunctionHelper helper = helper(false);
        Outcome login = new Outcome();
        helper.doLogin(activity, bean(APP), login);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The result is passed without idling, so the login's "/me" reply is still queued when the
        // share starts.
        helper.onActivityResult(screen.requestCode, Activity.RESULT_OK, null);
        // A photo share starts before the "/me" reply of the login arrives: the reply serves the share.
        Outcome share = new Outcome();
        helper.doShare(activity, bean(APP), bitmap, share);
        shadowOf(Looper.getMainLooper()).idle();
        // The login's callback never fires; the one reply ends only the share, and broadcast(2)
        // confirms that a single share broadcast went out.
        assertNull(login.how);
        assertEquals("success", share.how);
        assertEquals("Ann Lee", ((ShareResult) share.result).getUserName());
        broadcast(2);
    }

    @Test
    public void aCancelledPublishLoginReachesTheShareOrLikeThatStartedIt() {
        SDKFunctionHelper helper = helper(false);
        Outcome login = new Outcome();
        helper.doLogin(activity, bean(APP), login);
        screenReturns(helper, Activity.RESULT_OK);
        Outcome share = new Outcome();
        helper.doShare(activity, bean(APP), bitmap, share);
        // Even after a completed login, the non-native share opens a login screen again;
        // cancelling it ends the share with onCancel while the login's outcome stays success.
        screenReturns(helper, Activity.RESULT_CANCELED);
        assertEquals("cancel", share.how);
        assertEquals("success", login.how);

        Outcome like = new Outcome();
        helper.doLike(activity, bean(APP), PAGE, like);
        // The like behaves the same way: cancelling its login screen reports cancel to the like.
        screenReturns(helper, Activity.RESULT_CANCELED);
        assertEquals("cancel", like.how);
    }

    @Test
    public void aFailedGraphRequestReportsAnError() {
        // Offline, the "/me" request after the share's login fails.
        FacebookSdk.offline = true;
        SDKFunctionHelper helper = helper(false);
        Outcome share = new Outcome();
        helper.doShare(activity, bean(APP), bitmap, share);
        screenReturns(helper, Activity.RESULT_OK);
        // A failed account lookup ends the share through onError.
        assertEquals("error", share.how);

        // Online for the like's "/me" request, offline for the page lookup that follows it.
        FacebookSdk.offline = false;
        Outcome like = new Outcome();
        helper.doLike(activity, bean(APP), PAGE, like);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Answered without idling, so the switch to offline below comes after the login result is
        // in but before the queued work runs.
        helper.onActivityResult(screen.requestCode, Activity.RESULT_OK, null);
        FacebookSdk.offline = true;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error", like.how);
        // Neither failed action sends a broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void onlyTheLastChannelCountsAndChannelsZeroAndOneWork() {
        // Channel 0 also opens the invite screen.
        SDKFunctionHelper zero = new SDKFunctionHelper(activity, Arrays.asList(0), true);
        zero.doInvites(activity, bean(APP), new Outcome());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        // With channels 1 and 2, only the last one, 2, counts, and under channel 2 neither invites
        // nor login open a screen.
        SDKFunctionHelper other = new SDKFunctionHelper(activity, Arrays.asList(1, 2), true);
        Outcome outcome = new Outcome();
        other.doInvites(activity, bean(APP), outcome);
        other.doLogin(activity, bean(APP), outcome);
        assertEquals(2, other.getChannelType());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void activityResultsReachTheSdkOnlyAfterAnAction() {
        SDKFunctionHelper helper = helper(true);
        // A login opened elsewhere in the app: its result is dropped before the helper has run an action.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        screenReturns(helper, Activity.RESULT_OK);
        // No session appears, so the OK result never reached the SDK.
        assertNull(FacebookSdk.signedIn);

        Outcome outcome = new Outcome();
        helper.doLogin(activity, bean(APP), outcome);
        // After doLogin the helper forwards results, so the cancel reaches the login callback.
        screenReturns(helper, Activity.RESULT_CANCELED);
        assertEquals("cancel", outcome.how);
    }

    @Test
    public void withoutTheFacebookAppASharePopsTheTip() {
        FacebookSdk.appInstalled = false;
        SDKFunctionHelper helper = helper(true);
        // The expected tip is the string resource named "cg_no_facebook_tip".
        String tip = activity.getString(com.garlelio.util.ResourceUtil.getStringId(activity, "cg_no_facebook_tip"));
        helper.doShare(activity, bean(APP), bitmap, new Outcome());
        // Without the app, the photo share shows the tip as a toast.
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // Reset so that the link check cannot pass on the first toast.
        ShadowToast.reset();
        helper.doShare(activity, bean(APP), new Outcome());
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // Neither share opened a screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
