/*
 * Routes game requests for login, logout, payment, role statistics and share, invite and like
 * actions to SDKMelteVia and SDKFunctionHelper, and passes results back through a ThirSdkDelegate.
 * init stores the activity and delegate and reads appId, appKey and url from config.xml. onCreate
 * then registers the switch listener and broadcast receiver, initializes SDKMelteVia with those
 * values, builds the helper and starts keeping the window immersive. Most SDK calls go through
 * runOnUiThread, and the shared m_isLoginIng flag stops a second login request from starting while
 * one is pending.
 */
package com.jaltalin.thirdsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.garlelio.SDKFunctionHelper;
import com.garlelio.callback.InvitesCallBack;
import com.garlelio.callback.LikeCallBack;
import com.garlelio.callback.ShareCallBack;
import com.garlelio.parameters.InvitesResult;
import com.garlelio.parameters.LikeResult;
import com.garlelio.parameters.ParametersBean;
import com.garlelio.parameters.ShareResult;
import com.garlelio.util.ConstantUtil;
import com.meltevia.sdk.SDKMelteVia;
import com.meltevia.sdk.interfaces.InitCallBack;
import com.meltevia.sdk.interfaces.LoginCallBack;
import com.meltevia.sdk.interfaces.PayCallBack;
import com.meltevia.sdk.interfaces.SwitchCallBack;
import com.meltevia.sdk.localbeans.PayBean;
import com.meltevia.sdk.localbeans.UserInfo;

import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between the game activity and the SDKMelteVia and SDKFunctionHelper SDKs. init must
 * run before onCreate, because nearly every path dereferences gameActivety and thirSdkDelegate
 * without a null check.
 */
public class ThirdSdkManager {

	static Activity gameActivety = null;
	static ThirSdkDelegate thirSdkDelegate = null;
	
	/**
	 * init fills these from config.xml. If loading fails, the exception is only printed, so 0 and
	 * "" stay in place and doInit passes them to initSDK unchanged.
	 */
	static int m_appId = 0;
	static String m_appKey = "";
	static String m_url = "";
	
	/**
	 * Shared by doLogin and doAutoLogin. It is checked and set inside UI-thread runnables, and it
	 * is cleared only in the loginSuccess and loginFail callbacks.
	 */
	static boolean m_isLoginIng = false;
	
	/**
	 * Created in onCreate. onActivityResult and the share, invite and like paths dereference it,
	 * so they depend on onCreate having run.
	 */
	static SDKFunctionHelper helper;
	
	public static void initSdk() {
	}
	/**
	 * Uses the SDK's silent autoLogin. The interactive login dialog is opened only by logout,
	 * switchAccount and the SDK switch callback.
	 */
	public static void login() {
		doAutoLogin();
	}
	/**
	 * Reports logout with code 0 first, then immediately reopens the login dialog.
	 */
	public static void logout() {
		thirSdkDelegate.onLogoutResult(0);
		doLogin();
	}
	
	public static void switchAccount() {
		thirSdkDelegate.onLogoutResult(0);
		doLogin();
	}
		
	/**
	 * Only the four keys are read; msgHead and isStore are ignored. A missing key throws
	 * JSONException, which is caught, so bindZone is skipped. Example:
	 * {"createRole":true,"roleId":"r1","roleLevel":5,"serverId":"s2"} gives
	 * bindZone("s2","r1","5",true), because org.json getString turns numbers into text.
	 */
	public static void Statistics(final String msgHead, String jsonData, boolean isStore)  {
		try {
		JSONObject jsonObj = new JSONObject(jsonData);
		final boolean createRole = jsonObj.getBoolean("createRole");
		final String roleID = jsonObj.getString("roleId");
		final String roleLevel = jsonObj.getString("roleLevel");
		final String serverID = jsonObj.getString("serverId");
		gameActivety.runOnUiThread(new Runnable(){
			 public void run(){
				 SDKMelteVia.bindZone(serverID, roleID, roleLevel, createRole);
				 Log.i("GangTai", "Statistics success!");
			 }
          });
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * price is not read. Any parse failure is caught as Exception, so no payment starts and only a
	 * stack trace is printed.
	 */
	public static void charge(float price, String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			final String userId = jsonObj.getString("userId");
			final String userLevel = jsonObj.getString("userLevel");
			final String serverId = jsonObj.getString("serverId");
			final String gameID = jsonObj.getString("gameID");
			final String accountId = jsonObj.getString("accountId");
			final String giftId = jsonObj.getString("giftId");
			
			gameActivety.runOnUiThread(new Runnable(){
				 public void run(){
					 PayBean bean = new PayBean();
					 bean.setGameZoneId(serverId);
					 bean.setRoleId(userId);
					 bean.setLevel(userLevel);
					 // The order id joins the fields with a millisecond suffix. Example: gameID
					 // "g1", serverId "3", accountId "a9", giftId "7" at time 1234567890123 gives
					 // "g1_3_a9_android_7_1234567890123". The suffix keeps repeat purchases of the
					 // same gift distinct.
					 bean.setGameOrderId(gameID+"_"+serverId+"_"+accountId+"_android_"+giftId+"_"+System.currentTimeMillis()+"");
					 // Both outcomes only show a toast. Payment results are not passed to the
					 // delegate.
					 SDKMelteVia.startPay(gameActivety, bean, new PayCallBack() {
								@Override
								public void payFinish() {
							    	ThirdSdkManager.showInToast("支付结束");
								}
								@Override
								public void payFail(String msg) {
							    	ThirdSdkManager.showInToast("支付失败");
								}
								});
				 }
           });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void init(Activity activity, ThirSdkDelegate thirdDelegate) {
		gameActivety = activity;
		thirSdkDelegate = thirdDelegate;
		
		//加载配置文件
		try {
			InputStream inputStream = activity.getResources().getAssets().open("config.xml");
			GameConfig.sharedInstance().loadConfigXML(inputStream);
			// ExtData must be a JSON object with an int appId and string appKey and url. Any key
			// missing skips the rest through the catch.
			JSONObject jsonObj = new JSONObject(GameConfig.sharedInstance().scSdkConfig.ExtData);
			m_appId = jsonObj.getInt("appId");
			m_appKey = jsonObj.getString("appKey");
			m_url = jsonObj.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void LoginSuccess() {
	}
	
	public static String CallPlatformMethod(String methoName, String params) { //平台特殊方法调用
		// Dispatches on exact method names, including the spelling "doParise". Any other name
		// returns "".
		return "doShare".equals(methoName)?doShare(params):"doInvite".equals(methoName)?doInvite(params):"doParise".equals(methoName)?doParise(params):"";
	}
	

	// Activity 生命周期方法
	public static void onCreate() {
		 // When called on the UI thread, runOnUiThread runs at once, so the switch listener is
		 // added before the receiver is registered and before initSDK starts.
		 doAddSwitch();
		 SDKMelteVia.registerBroadcastReceiver(gameActivety);
		 doInit();
		 helper = new SDKFunctionHelper(gameActivety, Arrays.asList(ConstantUtil.CHANNEL_FACEBOOK),true);
		 // new Handler() binds to the calling thread's Looper. onWindowFocusChanged and onKeyUp
		 // post to it, so they rely on onCreate having run.
		 handler = new Handler();
		 handler.post(mHideRunnable);
		 
		 // Reapplies the hiding flags whenever system bar visibility changes, for example after
		 // the user swipes the bars into view.
		 gameActivety.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int arg0) {
                handler.post(mHideRunnable);
            }
        });
	}

	public static void onStart() {
	}

	public static void onPause() {
		SDKMelteVia.onPause();
	}

	public static void onResume() {
		SDKMelteVia.onResume();
	}

	public static void onStop() {
	}

	public static void onRestart() {
	}

	public static void onDestroy() {
		SDKMelteVia.onDestroy();
	}

	public static void onSaveInstanceState(Bundle outState) {
		SDKMelteVia.onSaveInstanceState(outState);
	}
	
	public static boolean onBackPressed() {
		// Always returns true, so the caller treats Back as consumed and lets the SDK decide what
		// happens.
		SDKMelteVia.onBackPressed(gameActivety);
		return true;
	}

	// 隐藏状态栏
	private static Handler handler;
	public static void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {  
            handler.post(mHideRunnable);  
        }  
	}
	
	/*该接口实现了沉浸式处理*/
	static Runnable mHideRunnable = new Runnable() {  
        @Override  
        public void run() {  
        	// On KitKat and later, IMMERSIVE_STICKY lets a swipe show the bars briefly before they
        	// hide again. Older versions fall back to LOW_PROFILE.
        	int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;  
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){  
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;  
            }else {  
                flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;  
            }  
            gameActivety.getWindow().getDecorView().setSystemUiVisibility(flags);  
        }  
    };
    
	// 音量改变时时弹出系统音量隐藏
	public static boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume keys can bring up system UI, so the bars are hidden again. Returning false leaves
		// the key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			handler.post(mHideRunnable);
		}
		return false;
	}
	
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public static void onNewIntent(Intent intent) {
		
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDKMelteVia.onActivityResult(requestCode, resultCode, data);
		// Forwarded to both SDKs so each can pick out its own request codes.
		helper.onActivityResult(requestCode, resultCode, data);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
	}
	
	public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions, int[] grantResults) {
		SDKMelteVia.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static boolean OnBackProcess() {
		return false;
	}
	
	//方法回调
	public static void onInitResult(int resultCode) {
		// These public callbacks check thirSdkDelegate for null, unlike the internal SDK callbacks
		// below.
		if(thirSdkDelegate != null) thirSdkDelegate.onInitResult(resultCode);
	}
	public static void onLoginResult(int resultCode, String token, String accountId) {
		if(thirSdkDelegate != null) thirSdkDelegate.onLoginResult(resultCode, token, accountId);
		Log.i("jaltalin", "ThirdSdkManager.onLoginSuccess");
	}
	
	public static void onLogoutResult(int resultCode) {
		if(thirSdkDelegate != null) thirSdkDelegate.onLogoutResult(resultCode);
	}
	
	static void showInToast(final String msg){
		gameActivety.runOnUiThread(new Runnable(){
			 public void run(){
				 Toast.makeText(gameActivety, msg, Toast.LENGTH_SHORT).show();
			 }
        });
	}
	/**
	 * On initFail it shows a toast and calls doInit again, retrying with no limit or delay. Only
	 * initSuccess reports code 0 to the delegate.
	 */
	static void doInit(){
		gameActivety.runOnUiThread(new Runnable(){
			 public void run(){
				 SDKMelteVia.initSDK(gameActivety, m_appId, m_appKey, m_url,new InitCallBack() {
						@Override
						public void initSuccess() {
							thirSdkDelegate.onInitResult(0);
						}
						@Override
						public void initFail(String msg) {
							showInToast("初始化失败,正在重试！ ");
							doInit();
						}
						});
			 }
         });
	}
	private static void doAddSwitch(){
		gameActivety.runOnUiThread(new Runnable(){
			 public void run(){
				 // A switch started from the SDK's own UI follows the same logout-then-login
				 // sequence as switchAccount.
				 SDKMelteVia.addSwitchListener(new SwitchCallBack() {
						@Override
						public void doSwitch() {
							thirSdkDelegate.onLogoutResult(0);
							doLogin();
						}
					});
			 }
        });
	}
	
	 static void doLogin(){
		gameActivety.runOnUiThread(new Runnable(){
			 public void run(){
				 // Drops the request while a login is pending, so repeated logout or switch calls
				 // cannot open stacked login dialogs.
				 if(m_isLoginIng) return;
				 
				 m_isLoginIng = true;
			
				 SDKMelteVia.openLogin(gameActivety, new LoginCallBack() {
					@Override
					public void loginSuccess(String token, UserInfo info) {
						m_isLoginIng = false;
						// Code 0 means success. The account id is the SDK user id plus "_android",
						// for example 12345 becomes "12345_android".
						thirSdkDelegate.onLoginResult(0, token, info.getUserId()+"_android");
					}
					@Override
					public void loginFail(String msg) {
						m_isLoginIng = false;
						showInToast("登录失败:"+msg);
					}
					});
			 }
     });
	}
	 /**
	  * Failure only shows a toast and clears the flag. It does not fall back to openLogin, so the
	  * game must call logout or switchAccount to show the dialog.
	  */
	 private static void doAutoLogin(){
		 gameActivety.runOnUiThread(new Runnable(){
			 public void run(){
				 if(m_isLoginIng) return;
				 
				m_isLoginIng = true;
				 
				 SDKMelteVia.autoLogin(gameActivety, new LoginCallBack() {
					@Override
					public void loginSuccess(String token, UserInfo info) {
						
						m_isLoginIng = false;
						thirSdkDelegate.onLoginResult(0, token, info.getUserId()+"_android");
					}
					@Override
					public void loginFail(String msg) {
						m_isLoginIng = false;
						showInToast("自动登录失败:"+msg);
					}
					});
			 }
	        });
	}
	 
	 /**
	  * params is split on the literal "|split|", with the pipes escaped for the regex. Field 0
	  * picks the type: 0 shares a screenshot and needs 2 fields; any other number shares a link
	  * and needs 6. A non-numeric field 0 makes Integer.parseInt throw NumberFormatException out
	  * of the call.
	  */
	 private static String doShare(String params){
		 String result = "";
		 Log.i("JaltaLin","doShare0:"+ params);
		 String[] strData = params.split("\\|split\\|");
		 if(strData.length <1){
			 result = "false";
		 }else{
			 Log.i("JaltaLin","doShare1");
			 int shareType = Integer.parseInt(strData[0]);
			 
			 if(shareType == 0){
				 if(strData.length<2){
					return "false"; 				 
				 }else{
					 Log.i("JaltaLin","doShare2");
					 
					 ParametersBean bean = new ParametersBean();
					 bean.setApplicationId(strData[1]);
					
					// Builds the screenshot from the decor view's drawing cache.
					View decorView = gameActivety.getWindow().getDecorView();
					decorView.setDrawingCacheEnabled(true);
					decorView.buildDrawingCache();
					Bitmap bitmap = decorView.getDrawingCache();
					Rect frame = new Rect();
					decorView.getWindowVisibleDisplayFrame(frame);
					int stautsHeight = frame.top;
					 
					Point outSize = new Point();
					gameActivety.getWindowManager().getDefaultDisplay().getSize(outSize);
					int width = outSize.x;
					int heigth = outSize.y;
					// Crops off the status bar. Example: a 1080x1920 display with frame.top 60
					// gives a 1080x1860 bitmap starting at y 60.
					bitmap = Bitmap.createBitmap(bitmap, 0, stautsHeight,width , heigth- stautsHeight);
					decorView.destroyDrawingCache();
					 
					 Log.i("JaltaLin","doShare3");
					 
					 helper.doShare(gameActivety,bean,bitmap,new ShareCallBack(){
					    @Override
					    public void onSuccess(ShareResult result){
					    	Log.i("JaltaLin","doShare4");
					    	showInToast("分享成功");
					    }

					    @Override
					    public void onError(){
					    	Log.i("JaltaLin","doShare5");
					    	showInToast("分享失败");
					    }
					    @Override
					    public void onCancel(){
					    	Log.i("JaltaLin","doShare6");
					    	showInToast("分享取消");
					    }
					});
				 }
			 }else{
				 if(strData.length<6){
						return "false"; 				 
					 }else{
						ParametersBean bean = new ParametersBean();
						// Example input:
						// "1|split|appId|split|linkUrl|split|desc|split|imageUrl|split|title"
						// fills fields 1 to 5 in order.
						bean.setApplicationId(strData[1]);
						bean.setAppLinkUrl(strData[2]);
						bean.setContentDescription(strData[3]);
						bean.setPreviewImageUrl(strData[4]);
						bean.setContentTitle(strData[5]);
						
						helper.doShare(gameActivety, bean,new ShareCallBack(){
						    @Override
						    public void onSuccess(ShareResult result){
						    	showInToast("分享成功");
						    }
						    @Override
						    public void onError(){
						    	showInToast("分享失败");
						    }
						    @Override
						    public void onCancel(){
						    	showInToast("分享取消");
						    }
						});
					 }
			 }
			 
			// "true" means the request was handed to the helper, not that sharing succeeded. The
			// outcome is shown only by toasts.
			result = "true";
		 }
		return result;
	 }
	 private static String doInvite(String params){
		 String result = "";
		 
		  Log.i("JaltaLin","doInvite0:"+ params);
		 
		 // Needs at least 3 fields: application id, app link and preview image. Extra fields are
		 // ignored.
		 String[] strData = params.split("\\|split\\|");
		 if(strData.length <3){
			 result = "false";
		 }else{
			 Log.i("JaltaLin","doInvite1");
			 
			ParametersBean bean = new ParametersBean();
			bean.setApplicationId(strData[0]);
			bean.setAppLinkUrl(strData[1]);
			bean.setPreviewImageUrl(strData[2]);
			 
			 Log.i("JaltaLin","doInvite2");
			 
			helper.doInvites(gameActivety, bean,new InvitesCallBack(){
			    @Override
			    public void onSuccess(InvitesResult result){
			    	Log.i("JaltaLin","doInvite3");
			    	showInToast("邀请成功");
			    }
			    @Override
			    public void onError(){
			    	Log.i("JaltaLin","doInvite4");
			    	showInToast("邀请失败");
			    }
			    @Override
			    public void onCancel(){
			    	Log.i("JaltaLin","doInvite5");
			    	showInToast("邀请取消");
			    }
			});
			result = "true";
		 }
		return result;
	 }
	 /**
	  * Needs 2 fields. Field 0 is the application id, and field 1 goes unchanged as doLike's third
	  * argument. As with share and invite, "true" only means the request was sent.
	  */
	 private static String doParise(String params){
		 String result = "";
		 
		 Log.i("JaltaLin","doParise0:"+ params);
		 
		 String[] strData = params.split("\\|split\\|");
		 if(strData.length <2){
			 result = "false";
		 }else{
			 
			 Log.i("JaltaLin","doParise1");
			 
				ParametersBean bean = new ParametersBean();
				bean.setApplicationId(strData[0]);
				
				helper.doLike(gameActivety,bean,strData[1],new LikeCallBack(){
				    @Override
				    public void onSuccess(LikeResult result){
				    	
				    	Log.i("JaltaLin","doParise2");
				    	
				    	showInToast("点赞成功");
				    }

				    @Override
				    public  void onError(){
				    	
				    	Log.i("JaltaLin","doParise3");
				    	
				    	showInToast("点赞失败");
				    }
				    @Override
				    public void onCancel(){
				    	Log.i("JaltaLin","doParise4");
				    	showInToast("点赞取消");
				    }
				});
				result = "true";
		 }
		return result;
	 }
	
}
