/*
 * Reports device facts for the game: model, RAM, internal and external storage, CPU name,
 * frequency and load, a device id and whether the app is in the background. It also toggles
 * keep-screen-on. Memory figures come from ActivityManager and StatFs. CPU facts come from text
 * files under /proc and /sys through readFirstLine, which returns null on any read failure, so
 * each caller falls back to 0, Build.HARDWARE or "N/A". getCpuRate blocks its caller for about 100
 * ms.
 */
package com.jaltalin.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Device facts for the game. Each memory figure is {total, available} in bytes.
 */
public class SCBase {

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static long[] getRamMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Both values are in bytes and are read at call time.
        return new long[]{info.totalMem, info.availMem};
    }

    public static long[] getRomMemorySize() {
        return getStorageSize(Environment.getDataDirectory().getPath());
    }

    /** {0, 0} when no SD card is mounted. */
    public static long[] getSDCardMemorySize() {
        if (!SCCrashHandler.hasSdcard()) {
            return new long[]{0, 0};
        }
        return getStorageSize(Environment.getExternalStorageDirectory().getPath());
    }

    private static long[] getStorageSize(String path) {
        StatFs stat = new StatFs(path);
        // The available count includes only the blocks apps may use, so it can be lower than the
        // raw free space.
        return new long[]{stat.getTotalBytes(), stat.getAvailableBytes()};
    }

    /**
     * {use of all CPUs, use by this app}, in percent, measured over 100 ms. The first is 0 where
     * the system keeps /proc/stat from apps.
     */
    public static float[] getCpuRate() {
        // All-CPU ticks, this process's CPU time and the wall clock are each sampled before and
        // after the sleep, so both rates cover the same window of about 100 ms.
        long[] ticksBefore = readCpuTicks();
        long wallStart = SystemClock.elapsedRealtime();
        long appCpuStart = Process.getElapsedCpuTime();
        SystemClock.sleep(100);
        long[] ticksAfter = readCpuTicks();
        long wall = SystemClock.elapsedRealtime() - wallStart;
        long app = Process.getElapsedCpuTime() - appCpuStart;
        float all = 0;
        // A null sample, or no growth in ticks, leaves the overall rate at 0 and avoids dividing
        // by zero.
        if (ticksBefore != null && ticksAfter != null && ticksAfter[0] > ticksBefore[0]) {
            // Busy share is (ticks gained − idle ticks gained) / ticks gained. For example, 40
            // ticks gained with 30 of them idle gives 100*(40−30)/40 = 25.
            all = 100f * ((ticksAfter[0] - ticksBefore[0]) - (ticksAfter[1] - ticksBefore[1])) / (ticksAfter[0] - ticksBefore[0]);
        }
        int cores = Runtime.getRuntime().availableProcessors();
        // Divides process CPU time by wall time spread over all cores. For example, 50 ms of app
        // CPU over 100 ms on 4 cores gives 100*50/(100*4) = 12.5.
        float mine = wall > 0 ? 100f * app / (wall * cores) : 0;
        return new float[]{all, mine};
    }

    /** {all ticks, idle ticks} from the first line of /proc/stat, or null. */
    private static long[] readCpuTicks() {
        // The prefix "cpu " with its trailing space matches the summed line and not the per-core
        // lines cpu0, cpu1 and so on.
        String line = readFirstLine("/proc/stat", "cpu ");
        if (line == null) {
            return null;
        }
        // After splitting on whitespace, index 4 is idle and index 5 is iowait. For example, "cpu
        // 100 0 50 800 20" gives all = 970 and idle = 800 + 20 = 820.
        String[] parts = line.trim().split("\\s+");
        long all = 0;
        // Starts at 1 to skip the "cpu" label, because every later field is a tick count.
        for (int i = 1; i < parts.length; i++) {
            all += Long.parseLong(parts[i]);
        }
        // idle and iowait
        return new long[]{all, Long.parseLong(parts[4]) + Long.parseLong(parts[5])};
    }

    public static String getCpuName() {
        // Tries the keys in order and returns the text after the colon on the first matching line;
        // for example, "Hardware\t: abc" gives "abc".
        for (String key : new String[]{"Hardware", "model name", "Processor"}) {
            String line = readFirstLine("/proc/cpuinfo", key);
            if (line != null && line.contains(":")) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        // Falls back to the board name from Build when no key matches or /proc/cpuinfo cannot be
        // read.
        return Build.HARDWARE;
    }

    /** Current frequency of the first CPU in kHz, "N/A" where it cannot be read. */
    public static String getCurCpuFreq() {
        // An empty prefix matches any line, so this returns the file's first line, which holds the
        // frequency in kHz.
        String line = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "");
        return line == null ? "N/A" : line.trim();
    }

    /**
     * Returns the first line that starts with prefix, or null when no line does or the file cannot
     * be opened or read. try-with-resources closes the reader on every path.
     */
    private static String readFirstLine(String path, String prefix) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (IOException e) {
            // not readable here
        }
        return null;
    }

    /** The device's ANDROID_ID, or a new random id where the device gives none. */
    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            // A random UUID without its dashes is 32 hex characters. A new one is made on every
            // call, which is why OpenUDID_manager stores the first one.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        return id;
    }

    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process whose name equals the package name, the app's main process, is
                // checked.
                if (process.processName.equals(context.getPackageName())) {
                    // Any importance other than foreground, such as visible or service, counts as
                    // background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A null process list, or no process with the package name, is treated as background.
        return true;
    }

    /** 1 keeps the screen on while the activity shows, 0 lets it turn off again. */
    public static void setKeepScreenOn(final Activity activity, final int keepOn) {
        // Window flags must be changed on the UI thread, so the change is posted there and this
        // method returns at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any value other than 1 clears the flag.
                if (keepOn == 1) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
}
