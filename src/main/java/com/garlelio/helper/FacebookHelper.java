/*
 * Wraps Facebook SDK login, photo and link sharing, page likes and app invites for one activity,
 * and reports results through the app's callback interfaces and BroadcastSender. init must run
 * first: it creates the CallbackManager and registers the login, invite and share-dialog callbacks
 * on it, and the host activity must forward onActivityResult to it. Each public do* method stores
 * its callback and content in fields. Native variants open a dialog at once; the others start a
 * login, whose callback fetches /me and uses currentAction to decide what runs next. Pending state
 * lives in single fields, so a new do* call replaces whatever was pending.
 */
package com.garlelio.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.garlelio.callback.InvitesCallBack;
import com.garlelio.callback.LikeCallBack;
import com.garlelio.callback.LoginCallBack;
import com.garlelio.callback.ShareCallBack;
import com.garlelio.parameters.InvitesResult;
import com.garlelio.parameters.LikeResult;
import com.garlelio.parameters.ShareResult;
import com.garlelio.resver.BroadcastSender;
import com.garlelio.util.ResourceUtil;

import static com.garlelio.util.ConstantUtil.ACTION_INVITE;
import static com.garlelio.util.ConstantUtil.ACTION_LIKE;
import static com.garlelio.util.ConstantUtil.ACTION_LOGIN;
import static com.garlelio.util.ConstantUtil.ACTION_NULL;
import static com.garlelio.util.ConstantUtil.ACTION_SHARE;
import static com.garlelio.util.ConstantUtil.ACTION_SHARE_CONTENT;

import java.util.Arrays;

/**
 * The public entry points and the SDK callbacks all read and write the same mutable fields below,
 * so results depend on which entry point ran last.
 */
public class FacebookHelper {

    /**
     * Requested by the non-native share and like paths and by the invite fallback when the invite
     * dialog cannot show.
     */
    private static final String ADDITIONAL_PERMISSIONS = "publish_actions";

    private Activity activity;
    /**
     * Created in init and still null before it, so onActivityResult or any registration needs init
     * to have run.
     */
    private CallbackManager callbackManager;
    /**
     * Built by doInviteFriends and read again by showInviteFriends when the invite resumes after a
     * login.
     */
    private AppInviteContent content;
    private ShareDialog shareDialog;
    private AppInviteDialog appInviteDialog;
    private FacebookCallback<Sharer.Result> shareCallResult;
    private LoginCallBack loginCallBack;
    private ShareCallBack shareCallBack;
    private InvitesCallBack inviteCallBack;
    /**
     * Content is built before the login starts, so it is ready when the /me lookup finishes and
     * picks the share path.
     */
    private SharePhotoContent shareContent;
    private ShareLinkContent shareLinkContent;
    private LikeContent likeContent;
    /**
     * For share actions that finish a login, true shows the share dialog and false posts directly
     * through ShareApi.
     */
    private  boolean isNative; // 原生分享
    private LikeCallBack likeCallBack;
    /**
     * Routes the shared login callback's result. It is ACTION_NULL right after init, and then no
     * branch in onCompleted, onCancel or onError matches, so a login result is dropped.
     * doNativeLikePage leaves it unchanged.
     */
    private int currentAction;
    /**
     * Filled with /me user info on the login path. The share-dialog callback only adds a post id,
     * so a native share with no login in between reports the user fields left by an earlier share.
     */
    private ShareResult shareResult;

    /**
     * Only stores the activity; init must be called before any other method.
     */
    public FacebookHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The SDK is initialized before the CallbackManager and dialogs are created, and the manager
     * must exist before the three registrations use it. Calling init again creates a new manager
     * and registers everything again. It returns this so it can be chained onto the constructor.
     */
    public FacebookHelper init(boolean isNative) {
        this.isNative = isNative;
        FacebookSdk.sdkInitialize(activity);
        callbackManager = CallbackManager.Factory.create();
        currentAction = ACTION_NULL;
        registerCallBack();
        initAppInviteDialog();
        initShareDialog();
        return this;
    }

    /**
     * LoginManager is a singleton, so this one callback handles the result of every login started
     * here, whichever do* method started it.
     */
    private void registerCallBack() {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        // Asks /me for id, name and email with the new token. optString gives an
                        // empty string for any field the response lacks, for example email when
                        // that permission was not granted.
                        Bundle params = new Bundle();
                        params.putString("fields", "id,name,email");
                        GraphRequest request = new GraphRequest(loginResult.getAccessToken(), "/me", params, HttpMethod.GET,
                                new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(final GraphResponse graphResponse) {
                                        // currentAction is read when the request completes, not
                                        // when login started, so a do* call made in between
                                        // changes where this result goes. A failed request is
                                        // reported as an error of the pending action.
                                        if (graphResponse.getJSONObject() == null) {
                                            // Calls the enclosing login callback's onError, so a
                                            // failed lookup reaches the error callback of whatever
                                            // action is pending.
                                            onError(new FacebookException(graphResponse.toString()));
                                        } else if (currentAction == ACTION_LOGIN) {
                                            Log.d("facebook_tag", graphResponse.toString());
                                            com.garlelio.parameters.LoginResult result = new com.garlelio.parameters.LoginResult();
                                            result.setUserId(graphResponse.getJSONObject().optString("id"));
                                            result.setUserName(graphResponse.getJSONObject().optString("name"));
                                            result.setEmail(graphResponse.getJSONObject().optString("email"));
                                            // The broadcast is sent even when no loginCallBack was
                                            // given.
                                            if (loginCallBack != null) loginCallBack.onSuccess(result);
                                            BroadcastSender.sendBroad(activity, result);
                                        } else if (currentAction == ACTION_SHARE) {
                                            shareResult = new ShareResult();
                                            shareResult.setUserId(graphResponse.getJSONObject().optString("id"));
                                            shareResult.setUserName(graphResponse.getJSONObject().optString("name"));
                                            shareResult.setEmail(graphResponse.getJSONObject().optString("email"));
                                            // Every result object built in this class gets the
                                            // same platform value.
                                            shareResult.setPlatform("1");
                                            if (isNative) showPhotoShareDialog();
                                            else doShare(shareResult);
                                        } else if (currentAction == ACTION_LIKE) {
                                            LikeResult result = new LikeResult();
                                            result.setUserId(graphResponse.getJSONObject().optString("id"));
                                            result.setUserName(graphResponse.getJSONObject().optString("name"));
                                            result.setEmail(graphResponse.getJSONObject().optString("email"));
                                            result.setPlatform("1");
                                            // The login result is passed on so the page lookup in
                                            // doLike can reuse its access token.
                                            doLike(result, loginResult);
                                        } else if (currentAction == ACTION_INVITE) {
                                            // Reached only after the invite fallback login. The
                                            // dialog check runs again with the content kept in the
                                            // field.
                                            showInviteFriends();
                                        } else if(currentAction == ACTION_SHARE_CONTENT){
                                            shareResult = new ShareResult();
                                            shareResult.setUserId(graphResponse.getJSONObject().optString("id"));
                                            shareResult.setUserName(graphResponse.getJSONObject().optString("name"));
                                            shareResult.setEmail(graphResponse.getJSONObject().optString("email"));
                                            shareResult.setPlatform("1");
                                            if(isNative) showLinkShareDialog();
                                            else doShareContent(shareResult);
                                        }
                                    }
                                });
                        // Runs the request asynchronously, so the dispatch on currentAction
                        // happens later, when it completes.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Both share actions report to shareCallBack. With ACTION_NULL, or when
                        // the matching callback is null, the cancel is ignored.
                        if (currentAction == ACTION_LOGIN && loginCallBack != null) loginCallBack.onCancel();
                        else if ((currentAction == ACTION_SHARE || currentAction == ACTION_SHARE_CONTENT) && shareCallBack != null) shareCallBack.onCancel();
                        else if (currentAction == ACTION_LIKE && likeCallBack != null) likeCallBack.onCancel();
                        else if (currentAction == ACTION_INVITE && inviteCallBack != null) inviteCallBack.onCancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Also reached from the failed /me lookup above. The routing rules are the
                        // same as for cancel.
                        if (currentAction == ACTION_LOGIN && loginCallBack != null) loginCallBack.onError();
                        else if ((currentAction == ACTION_SHARE || currentAction == ACTION_SHARE_CONTENT) && shareCallBack != null) shareCallBack.onError();
                        else if (currentAction == ACTION_LIKE && likeCallBack != null) likeCallBack.onError();
                        else if (currentAction == ACTION_INVITE && inviteCallBack != null) inviteCallBack.onError();
                    }
                });
    }

    /**
     * Builds the invite callback and registers it with a dialog tied to the shared
     * CallbackManager. On success it broadcasts only when inviteCallBack is set, unlike the login
     * and share paths.
     */
    private void initAppInviteDialog() {
        FacebookCallback<AppInviteDialog.Result> facebookCallback = new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Log.d("FBInvite:", "Success!");
                InvitesResult inviteResult = new InvitesResult();
                inviteResult.setPlatform("1");
                if (inviteCallBack != null) {
                    inviteCallBack.onSuccess(inviteResult);
                    BroadcastSender.sendBroad(activity, inviteResult);
                }

            }

            @Override
            public void onCancel() {
                Log.d("FBInvite:", "Canceled");
                if (inviteCallBack != null) inviteCallBack.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("FBInvite:", String.format("Error: %s", e.toString()));
                if (inviteCallBack != null) inviteCallBack.onError();
            }
        };
        appInviteDialog = new AppInviteDialog(activity);
        appInviteDialog.registerCallback(callbackManager, facebookCallback);
    }

    /**
     * The callback registered here handles both the native share methods and the dialog opened
     * after login when isNative is true.
     */
    private void initShareDialog() {
        shareDialog = new ShareDialog(activity);
        shareCallResult = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Native shares reach this without any login, so shareResult may still be null. A
                // blank result is created then, and the post id is its only data.
                if (shareResult == null) shareResult = new ShareResult();
                shareResult.setPostId(result.getPostId());
                if (shareCallBack != null) shareCallBack.onSuccess(shareResult);
                BroadcastSender.sendBroad(activity, shareResult);
            }

            @Override
            public void onError(FacebookException e) {
                if (shareCallBack != null) shareCallBack.onError();
            }

            @Override
            public void onCancel() {
                if (shareCallBack != null) shareCallBack.onCancel();
            }
        };
        shareDialog.registerCallback(callbackManager, shareCallResult);
    }

    /**
     * 登录接口
     *
     * @param applicationId
     * @param loginCallBack
     */
    public void doLogin(Activity activity, String applicationId, LoginCallBack loginCallBack) {
        // Logging out first drops any current token, so the login below runs fresh under the
        // application id set just before it. The activity field is not updated here, so the login
        // broadcast goes to the activity stored last.
        currentAction = ACTION_LOGIN;
        this.loginCallBack = loginCallBack;
        LoginManager.getInstance().logOut();
        FacebookSdk.setApplicationId(applicationId);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends", "email"));
    }


    /**
     * Non-native photo share: publish login, then /me, then a direct ShareApi post (or the dialog
     * if init was called with isNative true).
     */
    public void doSharePhoto(Activity activity, String applicationId, Bitmap bitmap, ShareCallBack shareCallBack) {
        Log.e(">>>>>>>>>>>>>>>>>>>>>>id", "||||||||||||||||||||||" + applicationId);
        Log.e(">>>>>>>>>>>>>>>>>>>>>>bitmap", "||||||||||||||||||||||bitMap is null?" + (bitmap == null));
        // The field is replaced so that dialogs, toasts and broadcasts for this share use the
        // caller's activity.
        this.activity = activity;
        currentAction = ACTION_SHARE;
        this.shareCallBack = shareCallBack;
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
        resetApplicationId(applicationId);
        // The flow continues in the login callback: it fetches /me, then shows the dialog or posts
        // with ShareApi depending on isNative.
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(ADDITIONAL_PERMISSIONS));
    }

    /**
     * Skips the login and the /me lookup. The dialog callback delivers the result.
     */
    public void doNativeSharePhoto(Activity activity, String applicationId, Bitmap bitmap, ShareCallBack shareCallBack){
        this.activity = activity;
        currentAction = ACTION_SHARE;
        this.shareCallBack = shareCallBack;
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
        resetApplicationId(applicationId);
        showPhotoShareDialog();
    }

    /**
     * If the share dialog cannot show photo content, a short toast is shown instead and no share
     * callback fires.
     */
    private void showPhotoShareDialog() {
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(shareContent);
        }else{
            makeToast();
        }
    }

    private void makeToast() {
        // Posted to the UI thread so the toast works from whatever thread calls makeToast. The
        // message is looked up by resource name through ResourceUtil.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, ResourceUtil.getStringId(activity, "cg_no_facebook_tip"),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null url or image url becomes an empty string, because Uri.parse throws on null. This
     * public method overloads the private doShareContent, which takes a ShareResult and does the
     * post after login.
     */
    public void doShareContent(Activity activity, String applicationId, String url, String imgUrl, ShareCallBack shareCallBack){
        this.activity = activity;
        currentAction = ACTION_SHARE_CONTENT;
        this.shareCallBack = shareCallBack;
        shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url == null ? "" : url))
                .setImageUrl(Uri.parse(imgUrl == null ? "" : imgUrl))
                .build();
        resetApplicationId(applicationId);
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(ADDITIONAL_PERMISSIONS));
    }

    /**
     * Same link content as doShareContent, but it opens the dialog at once with no login or /me
     * lookup.
     */
    public void doNativeShareContent(Activity activity, String applicationId, String url, String imgUrl,  ShareCallBack shareCallBack){
        this.activity = activity;
        currentAction = ACTION_SHARE_CONTENT;
        this.shareCallBack = shareCallBack;
        shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url == null ? "" : url))
                .setImageUrl(Uri.parse(imgUrl == null ? "" : imgUrl))
                .build();
        resetApplicationId(applicationId);
        showLinkShareDialog();
    }

    /**
     * Same as showPhotoShareDialog but checks support for link content; on failure it shows the
     * same toast.
     */
    private void showLinkShareDialog(){
        if(ShareDialog.canShow(ShareLinkContent.class)){
            shareDialog.show(shareLinkContent);
        }else {
            makeToast();
        }
    }

    /**
     * Posts the photo with no UI, using the publish-permission token the login just granted. The
     * post id is written into the same ShareResult object held in the field.
     */
    private void doShare(final ShareResult shareResult) {
        ShareApi.share(shareContent, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                shareResult.setPostId(result.getPostId());
                if (shareCallBack != null) shareCallBack.onSuccess(shareResult);
                BroadcastSender.sendBroad(activity, shareResult);
            }

            @Override
            public void onError(FacebookException e) {
                if (shareCallBack != null) shareCallBack.onError();
            }

            @Override
            public void onCancel() {
                if (shareCallBack != null) shareCallBack.onCancel();
            }
        });
    }

    /**
     * The link counterpart of doShare. The success result is reported to shareCallBack and
     * broadcast in the same way.
     */
    private void doShareContent(final ShareResult shareResult){
        ShareApi.share(shareLinkContent, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                shareResult.setPostId(result.getPostId());
                if (shareCallBack != null) shareCallBack.onSuccess(shareResult);
                BroadcastSender.sendBroad(activity, shareResult);
            }

            @Override
            public void onError(FacebookException e) {
                if (shareCallBack != null) shareCallBack.onError();
            }

            @Override
            public void onCancel() {
                if (shareCallBack != null) shareCallBack.onCancel();
            }
        });
    }

    /**
     * Non-native page like. After the publish login, doLike shows the like dialog and looks up
     * the page.
     */
    public void doLikePage(Activity activity, String applicationId, String pageId, LikeCallBack likeCallBack) {
        this.activity = activity;
        currentAction = ACTION_LIKE;
        this.likeCallBack = likeCallBack;
        // The page id and the page object type are stored for doLike, which runs after the publish
        // login and shows the dialog with this content.
        likeContent = new LikeContent.Builder()
                .setObjectId(pageId)
                .setObjectType(LikeView.ObjectType.PAGE.toString())
                .build();
        resetApplicationId(applicationId);
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(ADDITIONAL_PERMISSIONS));
    }

    /**
     * Uses none of the shared state: currentAction, the activity field and likeCallBack stay
     * unchanged. It builds a LikeView that is never attached and clicks its button after a 300 ms
     * delay. The Handler binds to the calling thread's Looper, so the caller needs a thread that
     * has one.
     */
    public void doNativeLikePage(Activity activity, String applicationId, String pageId, LikeCallBack likeCallBack){
        resetApplicationId(applicationId);
        final LikeView likeView = new LikeView(activity);
        likeView.setObjectIdAndType(pageId, LikeView.ObjectType.PAGE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                likeView.getLikeButton().callOnClick();
            }
        }, 300);
        likeCallBack.onSuccess(null);
    }

    /**
     * Shows the like dialog and also looks up the page object with the login token. The success
     * callback fires when that lookup completes, whatever happens in the dialog, and the id it
     * reports is the page's own id.
     */
    private void doLike(final LikeResult likeResult, final LoginResult loginResult) {
        new LikeDialog(activity).show(likeContent);
        GraphRequest request = GraphRequest.newGraphPathRequest(loginResult.getAccessToken(), likeContent.getObjectId(), new GraphRequest.Callback() {
            @Override
            public void onCompleted(final GraphResponse graphResponse) {
                if (graphResponse.getJSONObject() == null) {
                    likeCallBack.onError();
                    return;
                }
                likeResult.setPostId(graphResponse.getJSONObject().optString("id"));
                likeCallBack.onSuccess(likeResult);
                BroadcastSender.sendBroad(activity, likeResult);
            }

        });
        request.executeAsync();
    }

    /**
     * 邀请好友
     *
     * @param activity
     * @param appLinkUrl
     * @param previewImageUrl
     */
    public void doInviteFriends(Activity activity, String applicationId, String appLinkUrl, String previewImageUrl, InvitesCallBack inviteCallBack) {
        // The activity field is not updated here. The invite dialog and any fallback login use the
        // activity stored last.
        currentAction = ACTION_INVITE;
        this.inviteCallBack = inviteCallBack;
        content = new AppInviteContent.Builder()
                .setApplinkUrl(appLinkUrl)
                .setPreviewImageUrl(previewImageUrl)
                .build();
        resetApplicationId(applicationId);
        showInviteFriends();
    }

    private void showInviteFriends() {
        // If the invite dialog cannot show, a publish login starts instead. When it succeeds, the
        // login callback sees ACTION_INVITE and calls this method again.
        if (AppInviteDialog.canShow()) {
            AppInviteDialog.show(activity, content);
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(ADDITIONAL_PERMISSIONS));
            Log.d("FBInviteError:", "appInviteDialog cannot show");
        }
    }

    /**
     * Logs out only when the id really changes, so a token issued under another application id is
     * not reused. When the id is unchanged, the existing login stays.
     */
    private void resetApplicationId(String applicationId) {
        if (!FacebookSdk.getApplicationId().equals(applicationId)) {
            LoginManager.getInstance().logOut();
            FacebookSdk.setApplicationId(applicationId);
        }
    }

    /**
     * The host activity must forward its results here, or login and dialog results never reach the
     * registered callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Paired with onResume and meant to be called from the host's matching lifecycle methods, so
     * the SDK's app events see when the activity is in the foreground.
     */
    public void onPause() {
        AppEventsLogger.deactivateApp(activity);
    }

    public void onResume() {
        AppEventsLogger.activateApp(activity);

    }
}
