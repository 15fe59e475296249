/*
 * Gives the SDK one shared object for appending to, reading, deleting and sizing UTF-8 text files
 * by path. sharedInstance creates it lazily under the class lock. The file methods lock the
 * instance, so a read through this class never sees another caller's write half finished.
 */
package com.jaltalin.base;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Text files of the SDK. The methods are synchronized because the game thread appends to the
 * same files that the timer and the send loop read and clear.
 */
public class SCFileManager {
    private static SCFileManager s_instance = null;
    public static synchronized SCFileManager sharedInstance() {
        if (s_instance == null) {
            s_instance = new SCFileManager();
        }
        return s_instance;
    }

    /**
     * Does not check whether the storage is mounted; SCCrashHandler.hasSdcard makes that check.
     */
    public String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Writes text to the file, after what it holds when append is set; the file is created if
     * needed. Returns false when it cannot be written.
     */
    public synchronized boolean saveFile(String path, String text, boolean append) {
        try (FileOutputStream out = new FileOutputStream(path, append)) {
            // The text is written as UTF-8 bytes. A missing parent folder makes the open fail, and
            // the method then returns false.
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * One entry per line, without the line ends; an empty list when the file is missing.
     */
    public synchronized ArrayList<String> readFile(String path) {
        ArrayList<String> lines = new ArrayList<String>();
        File file = new File(path);
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so "a\n\nb\n" yields [a, b].
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // A read error keeps the lines read before it failed.
            e.printStackTrace();
        }
        return lines;
    }

    public synchronized void clearFile(String path) {
        // Deletes the file instead of emptying it. A missing file is left as it is, and readFile
        // then returns an empty list.
        new File(path).delete();
    }

    /** Size in bytes, 0 when the file is missing. */
    public synchronized double GetFileSize(String path) {
        // File.length gives 0 for a missing file, and the long result is widened to double.
        return new File(path).length();
    }
}
