/*
 * Exercises the base helpers under Robolectric: crash reports written to a CrashReport folder and
 * passed on to the previous uncaught-exception handler, device memory, CPU and id figures,
 * background detection, keep-screen-on, OpenUDID persistence, APK download and install, and the
 * web view dialog. Each test builds its own Application or Activity. The one JVM-wide piece, the
 * default uncaught-exception handler, is put back in a finally block. The APK test starts a
 * GameServer on a free port and always stops it.
 */
package com.jaltalin.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import gameserver.GameServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SCBaseTest {

    @Test
    public void saveBugWritesTheReportUnderCrashReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String folder = app.getExternalCacheDir().toString();
        // The test expects null back; the last argument becomes the report's file name, with .txt
        // added, under folder/CrashReport.
        assertNull(SCCrashHandler.saveBug(null, "{\"reason\":\"boom\"}", app, folder, "2026-01-01 10:00:00"));
        File report = new File(folder + "/CrashReport/2026-01-01 10:00:00.txt");
        // The report holds exactly the given text plus one trailing newline, read back as UTF-8.
        assertEquals("{\"reason\":\"boom\"}\n", new String(Files.readAllBytes(report.toPath()), "UTF-8"));
    }

    @Test
    public void aCrashAfterTheActivityFinishedIsReportedAndGoesToThePreviousHandler() {
        // A one-element array lets the anonymous handler hand the exception back to the test
        // method.
        final Throwable[] previousGot = new Throwable[1];
        // Kept so the finally block can restore the JVM-wide handler; later tests in the same JVM
        // would otherwise inherit the recording stub.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                previousGot[0] = ex;
            }
        });
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The stub must be the default before init runs, because the crash below is expected
            // to reach it after init has installed its own handler.
            SCCrashHandler.instance().init(activity, "");
            // Finishing first covers a crash that arrives after the activity is gone: a report
            // must still be written and the crash still passed on.
            activity.finish();
            RuntimeException crash = new RuntimeException("boom");
            // Calls the handler that is now the default directly on this thread instead of
            // throwing, so the test JVM keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, previousGot[0]);
            // Exactly one file: the crash was written once, under the activity's external cache
            // directory.
            assertEquals(1, new File(activity.getExternalCacheDir(), "CrashReport").list().length);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    @Test
    public void deviceFiguresComeInPairs() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4000L;
        info.availMem = 1500L;
        // The shadow's memory info feeds getRamMemorySize, which must return {total, available},
        // here {4000, 1500}.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertArrayEquals(new long[]{4000L, 1500L}, SCBase.getRamMemorySize(app));

        // ROM and SD figures come from the host file system, so only the pair shape and first >=
        // second are checked.
        long[] rom = SCBase.getRomMemorySize();
        long[] sd = SCBase.getSDCardMemorySize();
        assertEquals(2, rom.length);
        assertTrue(rom[0] >= rom[1]);
        assertEquals(2, sd.length);
        assertTrue(sd[0] >= sd[1]);
        float[] rates = SCBase.getCpuRate();
        assertEquals(2, rates.length);
        // Both CPU rates are percentages and must lie in 0..100.
        assertTrue(rates[0] >= 0 && rates[0] <= 100 && rates[1] >= 0 && rates[1] <= 100);
        assertNotNull(SCBase.getCpuName());
        assertNotNull(SCBase.getCurCpuFreq());
        assertNotNull(SCBase.getDeviceModel(app));
        assertFalse(SCBase.getUniqueID(app).isEmpty());
    }

    @Test
    public void backgroundFollowsTheProcessImportance() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The process list holds one entry named after the package; isBackground must find it and
        // judge by its importance.
        shadowOf(am).setProcesses(java.util.Collections.singletonList(process));
        assertFalse(SCBase.isBackground(app));
        // The same registered object is changed in place, so the shadow hands back this very
        // instance; CACHED must count as background where FOREGROUND did not.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertTrue(SCBase.isBackground(app));
    }

    @Test
    public void screenUnlockSetsAndClearsKeepScreenOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 1 sets FLAG_KEEP_SCREEN_ON on the window; 0 clears it again.
        SCBase.setKeepScreenOn(activity, 1);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        SCBase.setKeepScreenOn(activity, 0);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void openUdidIsKeptUnderTheFallbackNames() {
        Application app = RuntimeEnvironment.getApplication();
        // Preseeds the prefs file and key the manager uses, so sync must adopt the stored id
        // rather than create one.
        app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).edit().putString("openudid", "kept-id").commit();
        OpenUDID_manager.sync(app);
        assertTrue(OpenUDID_manager.isInitialized());
        assertEquals("kept-id", OpenUDID_manager.getOpenUDID());

        // With the prefs empty, sync must create a non-empty id and store it under the same file
        // and key.
        app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        OpenUDID_manager.sync(app);
        String id = OpenUDID_manager.getOpenUDID();
        assertFalse(id.isEmpty());
        assertEquals(id, app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null));
    }

    @Test
    public void updateApkDownloadsAndHandsTheFileToTheInstaller() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        Files.write(apk.toPath(), "apk bytes".getBytes("UTF-8"));
        // Port 0 picks a free port; baseUrl ends with a slash, so appending "apk" forms the
        // download path.
        GameServer server = new GameServer(0, "1001", "secret").start();
        server.setApkFile(apk.toPath());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The download finishes off this thread, so the loop polls for the install intent up
            // to 100 times 100 ms, about 10 s.
            scUpdateApk.upDateApk(activity, server.baseUrl() + "apk");
            Intent intent = null;
            for (int i = 0; i < 100 && intent == null; i++) {
                Thread.sleep(100);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull(intent);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("application/vnd.android.package-archive", intent.getType());
            // The intent grants read access to its data URI, and reading that URI through the
            // content resolver must give back the served bytes.
            assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
                assertEquals("apk bytes", new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void webViewShowsTheUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        scWebview.scOpenWebview(activity, "http://127.0.0.1/notice.html");
        // Runs pending main-looper work so the dialog opened by scOpenWebview is showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The WebView sits somewhere in the dialog's view tree, so it is searched for from the
        // decor view down.
        WebView webView = findWebView(dialog.getWindow().getDecorView());
        assertEquals("http://127.0.0.1/notice.html", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first WebView met in pre-order, or null when the tree
     * has none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
