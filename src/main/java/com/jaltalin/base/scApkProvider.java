/*
 * A content provider that serves files from the app's cache folder, read-only, under the authority
 * of the package name plus ".scapk". Every operation other than opening a file and naming its type
 * is a stub.
 */
package com.jaltalin.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** Lets the package installer read the APK that scUpdateApk downloaded into the cache folder. */
public class scApkProvider extends ContentProvider {
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * scUpdateApk builds its content URI with this same authority, so the two must stay in step.
     */
    public static String authority(Context context) {
        return context.getPackageName() + ".scapk";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getCacheDir(), new File(uri.getPath()).getName());
        // The requested mode is ignored; the file always opens read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return APK_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
