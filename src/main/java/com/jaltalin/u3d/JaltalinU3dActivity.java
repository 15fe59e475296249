/*
 * Hosts the Unity player and relays its lifecycle, input, intent, activity-result, configuration
 * and permission callbacks to SdkManager, which passes them on to the third-party SDK layer and to
 * Unity. onCreate runs SdkManager.init before SdkManager.onCreate, so the static activity
 * reference is set before any other SdkManager call. Most overrides call SdkManager before super,
 * while focus and key callbacks call super first. The remaining public methods are not called
 * here; they log, save a crash report, or describe the device.
 */
package com.jaltalin.u3d;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.jaltalin.base.SCCrashHandler;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JaltalinU3dActivity extends UnityPlayerActivity {

    //Called when the activity is first created. 
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState); 
        
        
        // init must come first because it stores this activity and its application context, which
        // the later SdkManager calls read.
        SdkManager.init(this);
       
        SdkManager.onCreate(); 
    }
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
     { 
         // No items are added; returning true still lets the empty options menu be displayed.
         return true; 
     }

    
	@Override
	protected void onStart() {
		
		SdkManager.onStart();

		super.onStart();
	}
	
	@Override
	protected void onPause() {
		
		SdkManager.onPause();

		super.onPause();
	}
	
	@Override
	protected void onResume() {
	
		SdkManager.onResume();

		super.onResume();
	}
	
	@Override
	protected void onStop() {
	
		SdkManager.onStop();

		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
	
		SdkManager.onDestroy();
		
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
	
		SdkManager.onRestart();
		
		super.onRestart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	
		SdkManager.onSaveInstanceState(outState);

		super.onSaveInstanceState(outState);
	}
    
	@Override
	public void onBackPressed() {
		
		// Default back handling runs only when the SDK layer reports that it did not consume the
		// press. It also reports false when ThirdSdkManager lacks that method at runtime.
		if(!SdkManager.onBackPressed())
		{
			super.onBackPressed();
		}
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	
		super.onWindowFocusChanged(hasFocus);
		
		SdkManager.onWindowFocusChanged(hasFocus);
		
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
	
		SdkManager.onNewIntent(intent);

		super.onNewIntent(intent);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		SdkManager.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}
    	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		SdkManager.onConfigurationChanged(newConfig);
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onRequestPermissionsResult (int requestCode,
            String[] permissions,
            int[] grantResults) {
		
		SdkManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		super.onKeyUp(keyCode, event);

		// The key counts as handled only if the SDK layer says so; otherwise false is returned,
		// whatever the Unity player did with it.
		return SdkManager.onKeyUp(keyCode,event);
	}
   
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// As in onKeyUp, super (the Unity player) gets the key and its result is discarded.
		super.onKeyDown(keyCode, event);

		// Back also starts the exit flow. The third-party SDK gets the first chance, and otherwise
		// a confirm-exit dialog is shown.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			SdkManager.OnBackProcess();

		}
		
		return SdkManager.onKeyDown(keyCode, event);
	}

    
	public  void registerException(String userId)
	{
		Log.i("Jaltalin", "registerException");
		

	}
		
	/**
	 * Logs the message, then has SCCrashHandler store a screenshot of this activity together with
	 * the message and a timestamp that is precise to the second.
	 */
	public void unityBugAlert(String erro)
	{

		Log.i("Jaltalin", "unityBugAlert");
		Log.e("Jaltalin", "msg:" + erro);
		
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTimeString = sDateFormat.format(new Date());

        // Without external storage the report goes to the internal cache.
        File cacheDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        SCCrashHandler.saveBug(SCCrashHandler.takeScreenShot(this), erro, getApplicationContext(), cacheDir.toString(), currentTimeString);
	}
    
	
	
    public String getDeviceInfo (){
    	
    	String device = android.os.Build.MODEL;
        String version = android.os.Build.VERSION.RELEASE;
        String appVersion = getAppVersionName(this);


        // The result has the shape "Device:<model> OS Version:<release> AppVersion:<version
        // name>", and the version part is empty when it cannot be read.
        return "Device:" + device + " OS Version:" +
                version +" AppVersion:"+ appVersion;        
        
    }
    
    /**
     * Reads versionName from this package's PackageInfo. It returns an empty string when that is
     * null or empty or when the lookup throws, so callers never get null.
     */
    private String getAppVersionName(Context context) {  
        String versionName = "";  
        try {  
            PackageManager pm = context.getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);  
            versionName = pi.versionName;  
            if (TextUtils.isEmpty(versionName)) {  
                return "";  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return versionName;  
    }  
  
}
