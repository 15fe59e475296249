/*
 * Runs a Google or Facebook sign-in from a BasePage, turns the provider's profile into a UserInfo
 * and a SessionExtras, stores both through SDKManager's data manager and hands the page over to
 * LoginCompletePage. Each start method first installs an ActivityObserver on SDKManager, so
 * activity results and lifecycle events reach this singleton, and then begins the provider flow.
 * The Google path waits for the GET_ACCOUNTS permission, connects a GoogleApiClient whose
 * callbacks are this class, and on connection fetches an ID token off the main thread before
 * reading the current person. The Facebook path fires two Graph requests in parallel and finishes
 * only when both have set their loaded flag.
 */
package com.meltevia.sdk.thirdparty;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.framework.ActivityObserver;
import com.meltevia.sdk.framework.BasePage;
import com.meltevia.sdk.interfaces.AskPermissionCallBack;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.localbeans.SessionExtras;
import com.meltevia.sdk.page.LoginCompletePage;
import com.meltevia.sdk.utils.EncryptUtils;
import com.meltevia.sdk.utils.LogUtils;
import com.meltevia.sdk.utils.PermissionHelper;
import com.meltevia.sdk.utils.ResourceUtil;
import com.meltevia.sdk.utils.UserTypes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;

public final class SocialLoginManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created anew by each startFacebookLogin; the observer installed there forwards activity
     * results into it, so it is null until that method has run.
     */
    CallbackManager callbackManager;
    /**
     * Built only inside the GET_ACCOUNTS permission callback; the lifecycle observer,
     * onConnectionFailed and the token task all read it afterwards.
     */
    GoogleApiClient googleApiClient;
    
    /**
     * Created lazily by getInstance and then reused, so the flags and fields below carry over from
     * one login attempt to the next.
     */
    private static SocialLoginManager instance;
    /**
     * Filled by the Facebook Graph callbacks as their responses arrive; the Google path builds its
     * own local copies instead.
     */
    UserInfo userInfo;
    SessionExtras thirdPartyAccount;
    /**
     * The page that started the latest login; its activity hosts resolutions, toasts and the token
     * lookup, and it performs the final handOver.
     */
    BasePage loginPage;
    /**
     * Kept in a field so the task can cancel itself after a token error or once the login has
     * completed.
     */
    private GoogleIdTokenTask tokenTask;

    public static SocialLoginManager getInstance() {
        if (instance == null) {
            instance = new SocialLoginManager();
        }
        return instance;
    }

    /* Is there a ConnectionResult resolution in progress? */
    boolean isResolving = false;

    /* Should we automatically resolve ConnectionResults when possible? */
    boolean shouldResolve = false;

    boolean loginRequested = false;

    /**
     * Replaces any previously installed ActivityObserver, then asks for GET_ACCOUNTS; nothing else
     * happens until the permission callback reports the result.
     */
    public void startGoogleLogin(BasePage page) {
        this.loginPage = page;
        SDKManager.getInstance().setActivityListener(new ActivityObserver() {

            @Override
            public void onActivityResult(int requestCode, int resultCode,
                    Intent data) {
                // Request code 1 matches the one passed to startResolutionForResult in
                // onConnectionFailed, so only a resolution's result reconnects. A cancelled or
                // failed resolution clears shouldResolve, so if the reconnect fails again no new
                // resolution is launched.
                if (requestCode == 1) {
                    if (resultCode != Activity.RESULT_OK) {
                        shouldResolve = false;
                    }
                    isResolving = false;
                    googleApiClient.connect();
                }
                // Clears the activity listener on SDKManager after any result, whatever its
                // request code.
                SDKManager.getInstance().setActivityListener(null);
            }

            @Override
            public void onStart() {
                if (loginRequested) {
                    googleApiClient.connect();
                }
            }

            @Override
            public void onStop() {
                if (loginRequested) {
                    if (googleApiClient.isConnected()) {
                        Plus.AccountApi.clearDefaultAccount(googleApiClient);
                        googleApiClient.disconnect();
                    }
                }
            }

            @Override
            public void onSaveInstanceState(Bundle bundle) {
                // Records both resolution flags in the bundle under these keys when the activity
                // saves its state.
                bundle.putBoolean("is_resolving", isResolving);
                bundle.putBoolean("should_resolve", shouldResolve);
            }
        });
        PermissionHelper.getInstance().requestPermission(page.getActivity(), Manifest.permission.GET_ACCOUNTS,
                new AskPermissionCallBack() {
                    
                    @Override
                    public void result(boolean isRequestAllowed) {
                        // When permission is denied the login ends here, with no client built and
                        // no callback to the page.
                        if (!isRequestAllowed) {
                            return;
                        }
                        // The client requests the Plus API with the profile scope, which covers
                        // the account name and current person read later in GoogleIdTokenTask.
                        googleApiClient = new GoogleApiClient.Builder(loginPage.getActivity())
                        .addConnectionCallbacks(SocialLoginManager.this)
                        .addOnConnectionFailedListener(SocialLoginManager.this)
                        .addApi(Plus.API).addScope(new Scope(Scopes.PROFILE)).build();
                        // Set before connecting so that the first connection failure may launch a
                        // resolution screen in onConnectionFailed.
                        shouldResolve = true;
                        googleApiClient.connect();
                    }
                });
    }

    /**
     * Join flags for the two parallel Facebook Graph requests: whichever callback arrives second
     * sees both true, stores the user, moves to the complete page and resets them.
     */
    boolean facebookInfoLoaded = false;
    boolean facebookMapLoaded = false;

    public void startFacebookLogin(BasePage page) {
        this.loginPage = page;
        SDKManager.getInstance().setActivityListener(new ActivityObserver() {
            
            @Override
            public void onActivityResult(int requestCode, int resultCode,
                    Intent data) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
                SDKManager.getInstance().setActivityListener(null);
            }
        });

        // The app ID comes from the facebook_login_id string resource and is applied just before
        // the login request at the end of this method.
        String facebookAppID = page.getActivity().getString(ResourceUtil.getStringId(
                page.getActivity(), "facebook_login_id"));
        FacebookSdk.sdkInitialize(page.getActivity());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Fresh result objects and cleared flags on each successful login, so
                        // fields from an earlier attempt are not reused.
                        userInfo = new UserInfo();
                        thirdPartyAccount = new SessionExtras();
                        facebookInfoLoaded = false;
                        facebookMapLoaded = false;
                        // Both requests run asynchronously and may finish in either order;
                        // completion is decided by the join flags.
                        getBasicsInfo(loginResult);
                        getUserScopeIdMapInfo(loginResult);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                    }

                    /**
                     * get user basics info
                     * 
                     * @param result
                     *            FacebookLoginResult
                     */
                    private void getBasicsInfo(LoginResult result) {
                        Bundle parameters = new Bundle();
                        // Only id, name and email are requested; a missing email becomes an empty
                        // string through optString.
                        parameters.putString("fields", "id,name,email");
                        GraphRequest graphRequest = new GraphRequest(result.getAccessToken(),
                                "/me", parameters, HttpMethod.GET, new GraphRequest.Callback() {

                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        LogUtils.e("get fb user Info complete");
                                        // A missing or empty body leaves facebookInfoLoaded false,
                                        // so the login never completes and nothing is shown to the
                                        // user.
                                        if (response.getJSONObject() != null
                                                && response.getJSONObject().length() != 0) {
                                            String username = response.getJSONObject().optString(
                                                    "name");
                                            // The password is the Facebook user id with a fixed
                                            // suffix, passed through EncryptUtils.encrypt; the
                                            // user name is fb- plus the same id, so id 123 gives
                                            // fb-123.
                                            String password = response.getJSONObject().optString(
                                                    "id")
                                                    + "PASSWORD_SALT_PLACEHOLDER";
                                            userInfo.setNickName(username);
                                            userInfo.setAccountType(UserTypes.ACCOUNT_TYPE_FACEBOOK);
                                            userInfo.setUserType(UserTypes.USER_TYPE_THIRD_PARTY);
                                            userInfo.setEmail(response.getJSONObject().optString(
                                                    "email"));
                                            userInfo.setUserName("fb-"
                                                    + response.getJSONObject().optString("id"));
                                            userInfo.setPassword(EncryptUtils.encrypt(password));
                                            thirdPartyAccount.setThirdPartyId(response.getJSONObject().optString("id"));
                                            facebookInfoLoaded = true;
                                            // Completes here only if the ids_for_business callback
                                            // has already run; otherwise that callback finishes
                                            // the login.
                                            if (facebookInfoLoaded && facebookMapLoaded) {
                                                thirdPartyAccount.setGuest(false);
                                                SDKManager.getInstance().getDataManager()
                                                        .setUserInfo(userInfo);
                                                SDKManager.getInstance().getDataManager()
                                                        .setRoleInfo(thirdPartyAccount);
                                                loginPage.handOver(new LoginCompletePage(loginPage
                                                        .getActivity()));
                                                // Reset after hand-over so a later login starts from
                                                // both flags false.
                                                facebookInfoLoaded = false;
                                                facebookMapLoaded = false;
                                            }
                                        }
                                    }
                                });
                        graphRequest.executeAsync();
                    }

                    /**
                     * get user map info (app-scoped ids for business)
                     * 
                     * @param result
                     *            FacebookLoginResult
                     */
                    private void getUserScopeIdMapInfo(LoginResult result) {
                        Bundle parameters = new Bundle();
                        // No fields parameter is sent; the response is read as a data array whose
                        // entries carry an id and an app object with its own id.
                        GraphRequest graphRequest = new GraphRequest(result.getAccessToken(),
                                "/me/ids_for_business", parameters, HttpMethod.GET,
                                new GraphRequest.Callback() {

                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        LogUtils.e("get fb Map Info complete");
                                        JSONObject result = response.getJSONObject();
                                        // A missing or empty data array leaves facebookMapLoaded
                                        // false, so the login does not complete even if the basic
                                        // info has arrived.
                                        if (result != null && result.optJSONArray("data") != null
                                                && result.optJSONArray("data").length() != 0) {
                                            JSONArray json_array = result.optJSONArray("data");
                                            try {
                                                // Rewrites each entry in place: an entry with id S
                                                // and app.id A becomes one with fbId A and scopeId
                                                // S, keeping any other keys, and this mutated array
                                                // is what gets stored.
                                                for (int i = 0; i < json_array.length(); i++) {
                                                    JSONObject json_obj = json_array
                                                            .getJSONObject(i);
                                                    String scopeId = json_obj.getString("id");
                                                    JSONObject appJson = json_obj
                                                            .getJSONObject("app");
                                                    String fbId = appJson.getString("id");
                                                    json_obj.remove("app");
                                                    json_obj.remove("id");
                                                    json_obj.put("fbId", fbId);
                                                    json_obj.put("scopeId", scopeId);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            thirdPartyAccount.setScopeIdMap(json_array.toString());
                                            facebookMapLoaded = true;
                                            if (facebookInfoLoaded && facebookMapLoaded) {
                                                thirdPartyAccount.setGuest(false);
                                                SDKManager.getInstance().getDataManager()
                                                        .setUserInfo(userInfo);
                                                SDKManager.getInstance().getDataManager()
                                                        .setRoleInfo(thirdPartyAccount);
                                                loginPage.handOver(new LoginCompletePage(loginPage
                                                        .getActivity()));
                                                facebookInfoLoaded = false;
                                                facebookMapLoaded = false;
                                            }
                                        }
                                    }
                                });
                        graphRequest.executeAsync();
                    }
                });
        // Logs out any current Facebook session first, so this attempt starts without an existing
        // access token.
        LoginManager.getInstance().logOut();
        FacebookSdk.setApplicationId(facebookAppID);
        // The result comes back through the activity result that the observer forwards to
        // callbackManager, which then calls the registered FacebookCallback.
        LoginManager
                .getInstance()
                .logInWithReadPermissions(page.getActivity(),
                        Arrays.asList("public_profile", "user_friends", "email"));
    }

    /**
     * Three outcomes: missing Google Play services shows a toast and stops; a resolvable failure
     * while shouldResolve is set and no resolution is running starts the resolution screen with
     * request code 1, whose result reconnects through the observer; anything else is only logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtils.e("onConnectionFailed:" + connectionResult);
        if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_MISSING) {
            Toast.makeText(
                    loginPage.getActivity(),
                    loginPage.getActivity().getString(
                            ResourceUtil.getStringId(loginPage.getActivity(),
                                    "txt_google_service_missing")),
                    Toast.LENGTH_SHORT).show();
        } else if (!isResolving && shouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(loginPage.getActivity(),
                            1);
                    // Set only after the intent has been sent, so a failure to send falls back to
                    // a plain reconnect with isResolving still false.
                    isResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    LogUtils.e("Could not resolve ConnectionResult." + e);
                    isResolving = false;
                    googleApiClient.connect();
                }
            } else {

                LogUtils.e("onConnectionFailed has not Resolution");
                // No resolution exists, so further failures on this attempt are only logged.
                shouldResolve = false;
            }
        } else {
            LogUtils.e("onConnectionFailed");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtils.e("onConnected:" + bundle);
        // Stops later failures from launching resolutions once a connection has succeeded.
        shouldResolve = false;
        // The token lookup blocks, so it runs in an AsyncTask; onPostExecute then builds the user
        // on the main thread.
        tokenTask = new GoogleIdTokenTask();
        tokenTask.execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtils.e("onConnectionSuspended:" + cause);
    }

    /**
     * AsyncTask to take care of getting an ID token.
     * <p/>
     * The GoogleAuthUtil.getToken method is blocking, so we use an AsyncTask to
     * perform the retrieval. This happens once the client has connected.
     */
    private final class GoogleIdTokenTask extends AsyncTask<Void, Void, String> {

        /**
         * Fetches the ID Token.
         * 
         * @return ID Token for the user.
         */
        private String fetchIdToken() {
            // The signed-in account name selects the account for the token and is also stored as
            // the email in onPostExecute.
            String accountName = Plus.AccountApi.getAccountName(googleApiClient);

            // The scope string asks for an ID token aimed at the server client id read from the
            // google_server_client_id string resource.
            String scopes = "audience:server:client_id:"
                    + loginPage.getActivity().getResources()
                            .getString(ResourceUtil.getStringId(loginPage.getActivity(), "google_server_client_id"));
            LogUtils.e(scopes);
            String idtoken = null;

            try {
                idtoken = GoogleAuthUtil.getToken(loginPage.getActivity().getApplicationContext(),
                        accountName, scopes);
            } catch (IOException transientEx) {
                LogUtils.e("Error retrieving ID token." + transientEx);
                // On either failure the task cancels itself and returns null; because the task is
                // cancelled, AsyncTask skips onPostExecute and the login ends without notice.
                tokenTask.cancel(true);
            } catch (GoogleAuthException authEx) {
                LogUtils.e("Error retrieving ID token." + authEx);
                tokenTask.cancel(true);
            }

            return idtoken;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchIdToken();
        }

        @Override
        protected void onPostExecute(String token) {
            LogUtils.e("ID token received: " + (token != null));
            // The token is only checked for null and is never stored; the person's profile is what
            // gets saved.
            if (token != null) {
                Person cp = Plus.PeopleApi.getCurrentPerson(googleApiClient);
                if (cp != null) {
                    String username = cp.getDisplayName();
                    // Same scheme as the Facebook path: the Google person id plus a fixed suffix,
                    // encrypted; the user name is the id followed by @google.
                    String password = cp.getId() + "PASSWORD_SALT_PLACEHOLDER";
                    UserInfo userInfo = new UserInfo();
                    userInfo.setNickName(username);
                    userInfo.setAccountType(UserTypes.ACCOUNT_TYPE_GOOGLE);
                    userInfo.setUserType(UserTypes.USER_TYPE_THIRD_PARTY);
                    userInfo.setEmail(Plus.AccountApi.getAccountName(googleApiClient));
                    userInfo.setUserName(cp.getId() + "@" + "google");
                    userInfo.setPassword(EncryptUtils.encrypt(password));
                    // Built locally, so the Facebook fields userInfo and thirdPartyAccount are
                    // left untouched by a Google login.
                    SessionExtras thirdPartyAccount = new SessionExtras();
                    thirdPartyAccount.setGuest(false);
                    thirdPartyAccount.setThirdPartyId(cp.getId());
                    SDKManager.getInstance().getDataManager().setUserInfo(userInfo);
                    SDKManager.getInstance().getDataManager().setRoleInfo(thirdPartyAccount);
                    loginPage.handOver(new LoginCompletePage(loginPage.getActivity()));
                    tokenTask.cancel(true);
                } else {
                    LogUtils.e("google Person is null");
                }
            } else {
                LogUtils.e("getting the Google Login ID Token Error");
            }
        }
    }

}
