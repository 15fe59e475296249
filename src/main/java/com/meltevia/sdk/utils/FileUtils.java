/*
 * Builds paths on the external storage root and copies bytes, both when unpacking a zip asset
 * entry by entry and when copying one file to another. Both go through one copy routine, which
 * closes its output stream but not its input.
 */
package com.meltevia.sdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files on the external storage: the SDK's database and the images unpacked from its assets.
 */
public final class FileUtils {

    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The URL prefix of getStoragePath(). */
    public static String getBaseUrl() {
        return "file://" + getStoragePath();
    }

    /** Unzips the asset into destDir; a failure is logged. */
    public static void extractAsset(Context context, String asset, String destDir) {
        try {
            ZipInputStream zip = new ZipInputStream(context.getAssets().open(asset));
            // Each entry is written under destDir using its own relative name; the zip stream
            // stays open across entries because reading it returns -1 at the end of the current
            // entry.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent directories are created first because a zip need not list a directory
                    // entry before the files inside it.
                    file.getParentFile().mkdirs();
                    copy(zip, new FileOutputStream(file));
                }
            }
            zip.close();
        } catch (IOException e) {
            // An IOException stops extraction at the current entry; files already written are left
            // in place.
            LogUtils.e("cannot extract " + asset + ": " + e);
        }
    }

    public static void copyFile(String from, String to) throws IOException {
        InputStream in = new FileInputStream(from);
        copy(in, new FileOutputStream(to));
        in.close();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            out.write(chunk, 0, n);
        }
        // Only the output is closed here; the caller closes the input, which for a zip must stay
        // open for the next entry.
        out.close();
    }
}
