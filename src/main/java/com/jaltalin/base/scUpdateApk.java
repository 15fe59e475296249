/*
 * Downloads an APK into the cache folder on a background thread. Only after a complete 200
 * download does it start the package installer on the file, through a content URI served by
 * scApkProvider. Failures are only logged, and the caller never learns the outcome.
 */
package com.jaltalin.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a new APK of the game and hands it to the package installer. */
public class scUpdateApk {
    public static final String APK_NAME = "update.apk";

    /**
     * Returns at once; both the download and startActivity run on the new thread.
     */
    public static void upDateApk(final Activity activity, final String url) {
        new Thread() {
            @Override
            public void run() {
                // The file name is the same each time, so a new download overwrites the last one;
                // scApkProvider finds it under this name.
                File apk = new File(activity.getCacheDir(), APK_NAME);
                if (!download(url, apk)) {
                    return;
                }
                // The installer reads the file through scApkProvider.
                Uri uri = Uri.parse("content://" + scApkProvider.authority(activity) + "/" + APK_NAME);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, scApkProvider.APK_TYPE);
                // The read grant lets the installer open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }.start();
    }

    private static boolean download(String url, File target) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            // Any status other than 200 returns false before the target file is opened, which
            // leaves an earlier file untouched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("Jaltalin", "apk download failed: " + conn.getResponseCode());
                return false;
            }
            // A failure midway leaves a partial file, but the exception reaches the outer catch
            // and returns false, so no install starts.
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("Jaltalin", "apk download failed", e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
