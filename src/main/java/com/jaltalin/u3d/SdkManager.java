/*
 * Static bridge between the Unity game and native services. JaltalinU3dActivity forwards its
 * lifecycle, key and result callbacks here, and the other public methods start statistics, show
 * toasts and dialogs, read device data, open URLs, install APKs and drive login, logout and
 * payment through ThirdSdkManager. Events and results go back to Unity with UnitySendMessage,
 * addressed to the object named SdkManagerRoot. All state is static and shared, and init must run
 * first because it sets the activity and context that most methods use. Any UI work is posted with
 * runOnUiThread.
 */
package com.jaltalin.u3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jaltalin.SCStsSdk.SCStatistics;
import com.jaltalin.SCStsSdk.SCStsDelegate;
import com.jaltalin.base.OpenUDID_manager;
import com.jaltalin.base.SCBase;
import com.jaltalin.base.scUpdateApk;
import com.jaltalin.base.scWebview;
import com.jaltalin.thirdsdk.ThirSdkDelegate;
import com.jaltalin.thirdsdk.ThirdSdkManager;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
    /**
     * Set by init and read by most methods, so init must run before them.
     */
    static Activity            unityActivity	= null;
    private static Context     unityContext		= null;
    /**
     * Default exit-dialog texts used by OnBackProcess; SetExitShowText replaces all four at once.
     */
    static String              exitTitle = "提示";
    static String              exitTxt	 = "是否要退出游戏？";
    static String              exitSureButtonTxt = "确定";
    static String              exitCancelButtonTxt = "取消";
    /**
     * Cached by getOpenUDID once a lookup gives a non-null value.
     */
    private static String 	   openUDID = null;


    public static void init(Context context) {

        // Toasts and IsRunBackground use the application context, and dialogs use the activity.
        // The cast throws ClassCastException if the context passed in is not an Activity.
        unityContext = context.getApplicationContext();
        unityActivity = (Activity)context;
        
        // The delegate turns SDK callbacks into Unity messages. Integer results are sent as
        // decimal text, so ret 1 becomes "1".
        ThirdSdkManager.init(unityActivity,new ThirSdkDelegate() {

			@Override
			public void onInitResult(int ret) 
			{
				UnityPlayer.UnitySendMessage("SdkManagerRoot", "onInitResult", ret + "");
			}
			
			@Override
			public void onLoginResult(int ret, String token, String accountId) 
			{
				// Fields are joined with "|split|". For example, ret 0, token "t" and account
				// "42" give "0|split|t|split|42", so the receiver must split on the same token.
				UnityPlayer.UnitySendMessage("SdkManagerRoot", "onLoginResult", ret + "|split|" + token + "|split|" + accountId);
			}
			
			@Override
			public void onLogoutResult(int ret) 
			{
				UnityPlayer.UnitySendMessage("SdkManagerRoot", "onLogoutResult", ret + "");
			}
		});
        
        // Until OpenUDID_manager reports that it is initialized, getOpenUDID falls back to
        // SCBase.getUniqueID.
        OpenUDID_manager.sync(unityActivity);
    } 
    
    
    public static void initStatistics(String appId, String secret, String host, String otherHost, String useInterface) {
    	
    	// Only SCStsInitResult is acted on: 0 prints success and any other value prints an error.
    	// Send results are ignored.
    	SCStatistics.sharedInstance().init(unityActivity, appId, secret, host, otherHost, useInterface, new SCStsDelegate() {
			
			@Override
			public void SCStsSendResult(int ret) {
				
				
			}
			
			@Override
			public void SCStsInitResult(int ret) {
				switch (ret) {
				case 0:
					System.out.println("scsts init success ");
					break;
				case 1:
					System.out.println("gb________ scsts init error");
					break;
				default:
					System.out.println("gb________ scsts init error");
					break;
				}

			}
		});
    }
    
    public static void SetExitShowText(String title, String showMsg, String sureButton,String cancelButton)
    {
    	exitTitle = title;
    	exitTxt	 = showMsg;
    	exitSureButtonTxt = sureButton;
    	exitCancelButtonTxt = cancelButton;
    	
    	
    }
    
    public static void ShowToastMsg(String showMsg)
    {
    	// showMsg is captured by the Runnable, which Java allows because it is effectively final.
    	// The toast is posted to the UI thread.
    	unityActivity.runOnUiThread(new Runnable() {
            public void run() {
            	Toast.makeText(unityContext,showMsg , Toast.LENGTH_LONG ).show();
            }
    	});
    	
    	
    }
    
    public static void ShowSystemMessage(String title, String msg, String button)
    {
    	unityActivity.runOnUiThread(new Runnable() {
            public void run() {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(unityActivity);
			        builder.setMessage(msg);
			        builder.setTitle(title);
					// button is a JSON object: key is sent back to Unity, value is the button label
					JSONObject jsonObject = new JSONObject(button);
					Iterator<String> iterator = jsonObject.keys();
					
					// The first key becomes the positive button and each later key a negative one,
					// in keys() order. The builder keeps only the last negative button it is
					// given, so with three keys only the first and the last are shown.
					boolean bFirst = true;
					while (iterator.hasNext()) {
						// key is final, so each click listener sends its own key back to Unity
						// through SystemMessageCall.
						final String key = iterator.next();
					    String value = jsonObject.getString(key);
						
					    if(bFirst){

						    bFirst = false;
						    builder.setPositiveButton(value, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						            dialog.dismiss();

									UnityPlayer.UnitySendMessage("SdkManagerRoot", "SystemMessageCall", key);
						        }
						    });
					
					    }else{

						    builder.setNegativeButton(value, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						            dialog.dismiss();

									UnityPlayer.UnitySendMessage("SdkManagerRoot", "SystemMessageCall", key);
						        }
						    });
					    }
					}
					
					builder.create().show();

				} catch (JSONException e) {
					// Malformed button JSON only prints the stack trace: no dialog is shown and
					// nothing is sent to Unity.
					e.printStackTrace();
				}
				
            }
    	});
    	
    	
    }
    
    public static void scStatistics(String msgHead,String jsonData,boolean isStore, boolean isThirdSDK)
    {
    	// Sends a statistics record either to the third-party SDK or to SCStatistics, and passes
    	// isStore through unchanged.
    	if(isThirdSDK){
    		
    		
    		ThirdSdkManager.Statistics(msgHead,jsonData,isStore);
    	
    	}else{
        	
        	SCStatistics.sharedInstance().submitStatistics(msgHead,jsonData, isStore);
        }
    }
    
    public static String  getDeviceModel()
    {
    	return SCBase.getDeviceModel(unityActivity);
    }
    
    /**
     * Returns ten fields joined by "|split|": the RAM pair, the ROM pair, the SD card pair, the
     * CPU name, the current CPU frequency, then two CPU rates. For example, rams {2048, 1024}
     * start the string as "2048|split|1024|split|". Each array must hold at least two elements.
     */
    public static String getPerformsInfo()
    {
    	long[] rams = SCBase.getRamMemorySize(unityActivity);
    	long[] roms = SCBase.getRomMemorySize();
    	long[] sd = SCBase.getSDCardMemorySize();
    	final float[] cpuRates = SCBase.getCpuRate();
    	String cpuName = SCBase.getCpuName();
    	String cpuFreq = SCBase.getCurCpuFreq();
    	
    	
    	StringBuilder strInfo= new StringBuilder();
    	
    	strInfo.append(rams[0]).append("|split|");
    	strInfo.append(rams[1]).append("|split|");
    	
    	strInfo.append(roms[0]).append("|split|");
    	strInfo.append(roms[1]).append("|split|");
    	
    	strInfo.append(sd[0]).append("|split|");
    	strInfo.append(sd[1]).append("|split|");
    	
    	strInfo.append(cpuName).append("|split|");
    	strInfo.append(cpuFreq).append("|split|");
    	
    	strInfo.append(cpuRates[0]).append("|split|");
    	strInfo.append(cpuRates[1]);
    	
    	
    	return strInfo.toString();
    	
    }
    
    public static String getOpenUDID()
    {
        // The value is resolved once; after a non-null result is cached, later calls skip both
        // sources.
        if (openUDID == null) 
        {
        	if (OpenUDID_manager.isInitialized())
        	{
        		openUDID  = OpenUDID_manager.getOpenUDID();
        		Log.i("Jaltalin", "OpenUDID_manager:" + openUDID);
        	}
        	else
        	{
	        	openUDID  = SCBase.getUniqueID(unityActivity);
		        // The fallback ID is written under OpenUDID_manager's preference name and key, and
		        // commit writes it synchronously before returning.
		        final SharedPreferences.Editor e = unityActivity.getSharedPreferences(OpenUDID_manager.PREFS_NAME, Context.MODE_PRIVATE).edit();
		        e.putString(OpenUDID_manager.PREF_KEY, openUDID);
		        e.commit();
		        Log.i("Jaltalin", "getUniqueID:" + openUDID);
        	}
        }
                
    	return openUDID;
    }

    
	public static void  InstallApk(String url)
	{
		scUpdateApk.upDateApk(unityActivity,url);
		
	}
	
	public static void  OpenUrl(String url){

		scWebview.scOpenWebview(unityActivity, url);
	}

	public static boolean IsRunBackground()
	{
		return SCBase.isBackground(unityContext);

	}
	
	public static String CallPlatformMethod(String methoName,String paramInfo)
	{		
		String strRet = "";
		
		try{
			
			// NoSuchMethodError is swallowed when ThirdSdkManager lacks this method at runtime, so
			// the caller gets the empty string.
			strRet = ThirdSdkManager.CallPlatformMethod(methoName,paramInfo);
		}
		catch (java.lang.NoSuchMethodError n) 
		{
		}
		
		
		return strRet;
	}
    
    
    public static void onCreate()
    {
    	ThirdSdkManager.onCreate();

    }
    
    public static void onStart() {
    	
    	
    	ThirdSdkManager.onStart();
    	
    	UnityPlayer.UnitySendMessage("SdkManagerRoot", "onStart", "");

		// onStart turns keep-screen-on on (1) and onStop turns it off (0), so the flag holds only
		// between those two callbacks.
		SCBase.setKeepScreenOn(unityActivity, 1);

    }

    public static void onPause() {
    	
        // SCStatistics is told before Unity and the third-party SDK, and onResume keeps the same
        // order.
        SCStatistics.sharedInstance().onPause();
    	UnityPlayer.UnitySendMessage("SdkManagerRoot", "onPause", "");

    	ThirdSdkManager.onPause();
    	
    }
    
    public static void onResume() {
    	
        SCStatistics.sharedInstance().onResume();

    	UnityPlayer.UnitySendMessage("SdkManagerRoot", "onResume", "");
    	
    	
    	ThirdSdkManager.onResume();

    }
    
    
    
    public static void onStop() {

    	UnityPlayer.UnitySendMessage("SdkManagerRoot", "onStop", "");
    	
    	ThirdSdkManager.onStop();

    	SCBase.setKeepScreenOn(unityActivity, 0);

    }
    
    public static void onRestart() {
    	
    	
    	UnityPlayer.UnitySendMessage("SdkManagerRoot", "onRestart", "");
    	
		ThirdSdkManager.onRestart();

    }
    
    
    public static void onDestroy() {
    	
    	UnityPlayer.UnitySendMessage("SdkManagerRoot", "onDestroy", "");
                
    	ThirdSdkManager.onDestroy();

    }
    
    public static void onSaveInstanceState(Bundle outState) {
    	
    	try 
    	{
    		// As in the other try-wrapped forwards here, a missing ThirdSdkManager method is
    		// skipped. The methods that return a boolean then report false.
    		ThirdSdkManager.onSaveInstanceState(outState);
		} 
    	catch (java.lang.NoSuchMethodError n) 
		{
		}

    }
    
    public static boolean onBackPressed()
    {
    	boolean bRet = false;
    	
    	try {
    		bRet = ThirdSdkManager.onBackPressed();
		} catch (java.lang.NoSuchMethodError n) {
		}
    	
    	
    	return bRet;
    }
    
    public static void onWindowFocusChanged(boolean hasFocus)
    {
    	try {
    		ThirdSdkManager.onWindowFocusChanged(hasFocus);
		} catch (java.lang.NoSuchMethodError n) {
		}
    }
    
    public static boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	boolean bRet = false;

    	try {
    		bRet = ThirdSdkManager.onKeyUp(keyCode,event);
		} catch (java.lang.NoSuchMethodError n) {
		}
    	return bRet;
    }
    
    public static boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean bRet = false;

    	try {
    		bRet = ThirdSdkManager.onKeyDown(keyCode,event);
		} catch (java.lang.NoSuchMethodError n) {
		}
    	
    	return bRet;
    }
    

    public static void onNewIntent(Intent intent) {

    	ThirdSdkManager.onNewIntent(intent);
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    	ThirdSdkManager.onActivityResult(requestCode,resultCode,data);

    }
    
    public static void onConfigurationChanged(Configuration newConfig) {

    	ThirdSdkManager.onConfigurationChanged(newConfig);
    }
    
    public static void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) 
    {
    	try {
    		ThirdSdkManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
		} catch (java.lang.NoSuchMethodError n) {
		}
    }
    
    public static void OnBackProcess()
    {
	      // show our own exit dialog only when the third-party SDK did not handle back
	      if(!ThirdSdkManager.OnBackProcess())
	      {
	          unityActivity.runOnUiThread(new Runnable() {
	              public void run() {
	  				AlertDialog.Builder builder = new AlertDialog.Builder(unityActivity);
	  		        builder.setMessage(exitTxt);
	  		        builder.setTitle(exitTitle);
	  		        builder.setPositiveButton(exitSureButtonTxt, new DialogInterface.OnClickListener() {
	  		            public void onClick(DialogInterface dialog, int which) {
	  		                dialog.dismiss();
	  		              	
	  		                // The process is killed right after finish, so the onDestroy
	  		                // forwarding to Unity and the SDK may not run.
	  		                unityActivity.finish();
	  		              	System.gc();
	  					    android.os.Process.killProcess(android.os.Process.myPid());
	  		            }
	  		        });
	  		        builder.setNegativeButton(exitCancelButtonTxt, new DialogInterface.OnClickListener() {
	  		            public void onClick(DialogInterface dialog, int which) {
	  		            	// Cancel only dismisses the dialog, and the game keeps running.
	  		            	dialog.dismiss();

	  		            }
	  		        });
	  		        builder.create().show();

	              	
	              }
	          });
	      }

    }


    
    public static void LoginSuccess() {

    	// This and the following account and payment methods only forward to ThirdSdkManager.
    	// Login and logout results reach Unity through the delegate registered in init.
    	ThirdSdkManager.LoginSuccess();

    }

    
    public static void initSdk() {
    	ThirdSdkManager.initSdk();
    }
    
    public static void login() {

    	ThirdSdkManager.login();
    }
    
    public static void switchAccount() {
    	ThirdSdkManager.switchAccount();
    }
    
    public static void logout() {
    	ThirdSdkManager.logout();
    }

    public static void charge(float price, String info) {
    	
    	// price and info go to ThirdSdkManager unchanged, and no payment result is returned from
    	// here.
    	ThirdSdkManager.charge(price,info);

    }

}
