/*
 * After init, this handler replaces the process's default uncaught-exception handler. On a crash
 * it writes a JSON report (device, stack frames, exception, message and time) into a CrashReport
 * folder in the Activity's cache. It then shows a blocking dialog whose button ends the process.
 * uncaughtException hands the crash to the previously installed handler whenever handleException
 * declines it. saveBug writes the report through SCFileManager, and SCBase also calls hasSdcard.
 */
package com.jaltalin.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi","SimpleDateFormat"})
public class SCCrashHandler implements Thread.UncaughtExceptionHandler {

	// Created on first use by instance(); calling init on it installs the handler.
	private static SCCrashHandler crashHandler;

	// The handler that was the default before init, which receives the crashes handleException
	// declines; null when none was set.
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	// The Activity whose context the dialog uses and whose cache holds the reports; null until
	// init.
	private Activity mActivity;
	private Context mContext;
	private Throwable ThrEx;
	private static String Host = "";
	//存放图片的完整路径
	private static String bugPath = null;

	private SCCrashHandler() {

	}

	// Returns the same object on every call once it has been created.
	public static SCCrashHandler instance() {
		if (crashHandler == null) {
			crashHandler = new SCCrashHandler();
		}
		return crashHandler;
	}

    @Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("Jaltalin","Application is Crash!");
		// A true result skips the previous default handler; the process then stays alive only
		// until the dialog button calls System.exit(0).
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		}

	}

	private boolean handleException(Throwable ex) {
		// Returns false until init has stored an Activity, so crashes before init go to the
		// previous handler; after the report, false too once that Activity has finished.
		if (ex == null || mActivity == null) {
			return false;
		}
		ThrEx = ex;

		// This string is both the report time and the report file name.
		final SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String    date    =    sDateFormat.format(new    java.util.Date());
		
		JSONObject jsonObject = new JSONObject();
		String carshLog = "";
		try {
			jsonObject.put("device", "Device:" + Build.MODEL + " OS Version:" + Build.VERSION.RELEASE);
			// The frames are joined with no separator, each written by StackTraceElement.toString
			// as class.method(file:line).
			for(int i = 0;i < ThrEx.getStackTrace().length;i++)
			{
				carshLog += ThrEx.getStackTrace()[i].toString();
			}
            jsonObject.put("callStackSymbols", carshLog);
            // fillInStackTrace overwrites ThrEx's trace with the current one, so the original
            // frames must be copied into carshLog first.
            jsonObject.put("name", ThrEx.fillInStackTrace());
            // The message can be null, and JSONObject.put with a null value removes the key, so
            // the report then has no reason field.
            jsonObject.put("reason",ThrEx.getLocalizedMessage());
            jsonObject.put("time", date);
		} catch (JSONException e) {
			// A JSON failure keeps the fields added so far, and the report is still written.
			e.printStackTrace();
		}
		// takeScreenShot always returns null, so saveBug writes only the .txt file and bugPath
		// ends up null.
		// Without external storage the report goes to the internal cache.
		File cacheDir = mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir();
		// The text goes to <cache>/CrashReport/<date>.txt and is appended to any report already
		// written in the same second.
		bugPath = saveBug(takeScreenShot(mActivity), jsonObject.toString(), mContext, cacheDir.toString(), date);
		Log.d("Jaltalin", "picPath" + bugPath);
		// A finished or destroyed Activity can show no dialog, so the previous handler takes the crash.
		if (mActivity.isFinishing() || mActivity.isDestroyed()) {
			return false;
		}
		// Runs the dialog on a new thread and returns true at once, so uncaughtException skips the
		// previous handler while the dialog waits for its button.
		new Thread() {
			@Override
			public void run() {
				// A plain thread has no Looper; the dialog needs one, and loop() blocks to keep
				// this thread alive.
				Looper.prepare();
				// Built on the crashed Activity's context and made non-cancelable, so only the
				// button closes it.
				AlertDialog dialog = new AlertDialog.Builder(mActivity)
						.setTitle("提示")
						.setCancelable(false)
						.setMessage("亲，程序马上崩溃了...")
						.setNeutralButton("没关系",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
                                                        int which) {
										// Ends the process with status 0, so the previous handler
										// never sees this crash.
										System.exit(0);

									}
								}).create();
					dialog.show();
				Looper.loop();
			}
		}.start();
		return true;
	}

	// Params are read as picture path, URL and message, in that order.
	class UpBug extends AsyncTask<String, Integer, String>
	{
		String picPath;
		String webURL;
		String bugMsg;
		String data;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			picPath = params[0];
			webURL = params[1];
			bugMsg = params[2];
			data = null;
			try {
				data = postFile(new String[]{picPath}, new String[]{"fileField"}, webURL, new String[]{bugMsg}, new String[]{"bug"});
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return data;
		}

		@Override
		protected void onPostExecute(String result) {

			//删除文件
			File file = new File(picPath);
			if (file.exists()) {
				file.delete();
			}
			Log.d("Jaltalin", "onPostExecute: " + result);
		}
	}

	// Saves the existing default handler before replacing it, so unhandled cases can still reach
	// it.
	public void init(Activity avtivity, String pHost)
	{
        // Keeps the Activity for the dialog and the report folder, and its application context,
        // which handleException passes on to saveBug.
        mActivity = avtivity;
        mContext = mActivity.getApplicationContext();
		// A second init must not keep this handler as its own previous one.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Host = pHost;
		// From here on, every thread's uncaught exception reaches uncaughtException unless that
		// thread has its own handler.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public String postFile(String[] pathToOurFile, String[] fileRegion, String urlServer, String[] messageArry, String[] messageKeyArry) throws ClientProtocolException, IOException, JSONException {
		return null;
	}

	// Screenshot capture is disabled
	public static Bitmap takeScreenShot(Activity pActivity)
	{
		return null;
	}

	// floderName is the parent folder and picName the base file name. The .txt file is always
	// written; the .png is written only when a bitmap is given.
	public static String saveBug(Bitmap pBitmap, String bugText, Context context, String floderName, String picName)
	{
		File sdDirFile = new File(floderName + "/CrashReport");
		if (!sdDirFile.exists()) {
			// mkdir creates only the last folder, so floderName must already exist.
			sdDirFile.mkdir();
		}

		// For example, floderName "/cache" and picName "T" give /cache/CrashReport/T.txt and, with
		// a bitmap, /cache/CrashReport/T.png.
		String savePath = sdDirFile.toString() + "/" + picName;
		SCFileManager.sharedInstance().saveFile(savePath + ".txt", bugText + "\n", true);
		FileOutputStream fos = null;
		// Returns the path without an extension only after the PNG is written; otherwise null,
		// even though the .txt was saved.
		if (pBitmap != null) {
			try {
				fos = new FileOutputStream(savePath + ".png");
				if (null != fos) {
					// PNG is lossless, so the quality value of 90 has no effect.
					pBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
					Log.d("Jaltalin", "pBitmap 成功");
					return savePath;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
