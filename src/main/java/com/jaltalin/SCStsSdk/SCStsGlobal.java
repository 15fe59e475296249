/*
 * Holds the SDK's shared settings, which init sets and the helper and network code read, along
 * with debug logging and the store file names.
 */
package com.jaltalin.SCStsSdk;

import android.util.Log;

import com.jaltalin.base.SCFileManager;

import java.util.HashMap;

public class SCStsGlobal {
    static String URL = null;
    private static boolean isDebug = false;

    static String SAVE_FILE_PATH = "";
    static String TAG = "SCSts";
    static String strAppid = "";
    static String strSecret = "";
    static HashMap<String, String> interfaceUrl = new HashMap<String, String>();


    /**
     * Writes to Logcat and also appends to SCLog.txt under getSDPath, but only while isDebug is
     * true.
     */
    static public void printDebug(String info){
        if (isDebug && info != null){
            Log.d(TAG, info);
            String path = SCFileManager.sharedInstance().getSDPath()+"/SCLog.txt";
            SCFileManager.sharedInstance().saveFile(path, info+"\r\n", true);
        }
    }

    //文件名
    public static final String FILE_scStore = "scStatistics_Store";//存储未传出的数据
    public static final String FILE_scCachStore = "scStatistics_CachStore";


}
