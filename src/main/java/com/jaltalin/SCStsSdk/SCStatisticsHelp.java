/*
 * Turns submitted statistics into queued network messages. A message is either sent now, by
 * Base64-encoding its JSON and queuing it for the send thread, or appended as a line to a store
 * file. That file is flushed in one batch per message head, every ten minutes from the timer
 * started by init and also whenever a stored write leaves it at 1024 or more by GetFileSize. Each
 * target URL is the interface's own host, or the default host, followed by the head.
 */
package com.jaltalin.SCStsSdk;

import android.util.Base64;
import android.util.Log;

import com.jaltalin.base.SCFileManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SCStatisticsHelp {
    private static SCStatistics s_scSts = null;
    static public void init(SCStatistics scSts){
        s_scSts = scSts;
        //每十分钟检查并发送存储的消息
        TimerTask batchTask = new TimerTask(){
            @Override
            public void run() {
                checkSendMessage();
            }
        };
        // The first check runs at once and then every ten minutes on the timer's own thread, so
        // checkSendMessage can run alongside submit calls.
        new Timer().schedule(batchTask,0,10*60*1000);
    }

    static public void submitStatistics(String MsgHead, Map<String, String> hMap,boolean isStore){
        String jsonData = transformToJson(hMap);
        submitStatistics(MsgHead, jsonData, isStore);
    }

    static public void submitStatistics(String MsgHead, String jsonData,boolean isStore){
        // Without a default host, init has not run, so the message is logged and dropped rather
        // than stored or queued.
        if (SCStsGlobal.URL != null && SCStsGlobal.URL.length() > 0){

        }else {
            Log.e("JaltalinBase", "SCStsGlobal.URL is null, sure you are init success!");
            return;
        }
        if (isStore) {
            SCStsGlobal.printDebug("save msg head=" + MsgHead);
            SCStsGlobal.printDebug("save msg data=" + jsonData);

            // Stored lines hold the raw JSON, not Base64. checkSendMessage splits them back on the
            // same marker and encodes only the combined batch.
            String saveData = MsgHead + "|split|" + jsonData;
            SCFileManager.sharedInstance().saveFile(SCStsGlobal.SAVE_FILE_PATH + SCStsGlobal.FILE_scStore, saveData + "\r\n", true);
            double nSize = SCFileManager.sharedInstance().GetFileSize(SCStsGlobal.SAVE_FILE_PATH + SCStsGlobal.FILE_scStore);
            SCStsGlobal.printDebug("file size = " + nSize);
            // Reaching 1024 by GetFileSize triggers a flush at once on the caller's thread instead
            // of waiting for the timer.
            if (nSize / 1024 >= 1)
            {
                checkSendMessage();
            }
        }else
        {
            StrMessageData strData = packageMsg(MsgHead, jsonData);
            SCStsNet.sharedInstance().send(strData);
        }
    }

    static public StrMessageData packageMsg(String MsgHead, Map<String, String> hMap){
        String jsonData = transformToJson(hMap);
        return packageMsg(MsgHead, jsonData);
    }

    static public StrMessageData packageMsg(String MsgHead, String jsonData){
        String url = "";
        if (SCStsGlobal.interfaceUrl.containsKey(MsgHead)) {
            url = SCStsGlobal.interfaceUrl.get(MsgHead);
        }else {
            url = SCStsGlobal.URL;
        }
        StrMessageData strData = new StrMessageData();
        SCStsGlobal.printDebug("send message Date = " + jsonData);
        // Empty JSON, which transformToJson returns when a put fails, yields a message with type,
        // URL and data left unset.
        if(jsonData.length() == 0){
            return strData;
        }
        String dataBase64 = new String(Base64.encode(jsonData.getBytes(), Base64.NO_WRAP));
        if(dataBase64.length() == 0){
            return strData;
        }
        strData.strType = MsgHead;
        strData.strUrl = url + MsgHead;
        strData.strMsg = dataBase64;
        return strData;
    }

    static void checkSendMessage(){
        HashMap<String, ArrayList<StrMessageData>> hMap = new HashMap<String, ArrayList<StrMessageData>>();

        ArrayList<String>  storeList;
        // Read and cleared under the file manager's lock, so no line is appended in between. From
        // here the messages exist only in the in-memory queue.
        synchronized (SCFileManager.sharedInstance()) {
            storeList = SCFileManager.sharedInstance().readFile(SCStsGlobal.SAVE_FILE_PATH + SCStsGlobal.FILE_scStore);
            SCFileManager.sharedInstance().clearFile(SCStsGlobal.SAVE_FILE_PATH + SCStsGlobal.FILE_scStore);
        }
        SCStsGlobal.printDebug("storeList size = " + storeList.size());
        // Only lines that split into exactly a head and a body are kept. Each one is grouped under
        // its head, so one request per head goes out.
        for (String str : storeList){
            String[] strData = str.split("\\|split\\|");
            SCStsGlobal.printDebug("strData lenght = " + strData.length);
            StrMessageData msgData = new StrMessageData();
            if (strData.length == 2){
                msgData.strType = strData[0];
                msgData.strMsg = strData[1];
                if (SCStsGlobal.interfaceUrl.containsKey(msgData.strType)) {
                    msgData.strUrl = SCStsGlobal.interfaceUrl.get(msgData.strType) + msgData.strType;
                }else
                {
                    msgData.strUrl = SCStsGlobal.URL + msgData.strType;
                }
                if(hMap.containsKey(msgData.strType)){
                    ArrayList<StrMessageData> msgList = hMap.get(msgData.strType);
                    msgList.add(msgData);
                }else
                {
                    ArrayList<StrMessageData> msgList = new ArrayList<StrMessageData>();
                    msgList.add(msgData);
                    hMap.put(msgData.strType, msgList);
                }
            }
        }
        storeList.clear();
        Iterator<Map.Entry<String, ArrayList<StrMessageData>>> iter = hMap.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry<String, ArrayList<StrMessageData>> entry = iter.next();
            ArrayList<StrMessageData> msgList = entry.getValue();
            ArrayList<String> jsonArray = new ArrayList<>();
            Iterator<StrMessageData> listIter = msgList.iterator();
            while (listIter.hasNext()){
                StrMessageData strData = listIter.next();
                jsonArray.add(strData.strMsg);
            }
            // The batch body is ArrayList.toString of the stored JSON strings, so bodies {"a":"1"}
            // and {"a":"2"} under one head become "[{"a":"1"}, {"a":"2"}]" before packageMsg
            // encodes it. packageMsg also works out the URL again.
            StrMessageData msgData = packageMsg(entry.getKey(), jsonArray.toString());
            SCStsNet.sharedInstance().send(msgData);
            SCStsGlobal.printDebug("store head " + msgData.strType);
            SCStsGlobal.printDebug("store msg " + msgData.strMsg);
        }
    }

    /**
     * Copies every entry into a JSONObject as a string value. A JSONException on any put discards
     * the whole map and returns an empty string.
     */
    static private String transformToJson(Map<String, String> hMap) {
        JSONObject jsonData = new JSONObject();
        Iterator<Map.Entry<String, String>> iter = hMap.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                jsonData.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
        return jsonData.toString();
    }

    /**
     * Passes an init result to the delegate given to SCStatistics.init. Nothing happens before
     * init or when no delegate was given.
     */
    static public void tokenReceiveCallback(int result){
        if (s_scSts != null && s_scSts.delegate != null) {
            s_scSts.delegate.SCStsInitResult(result);
        }
    }
    //判断一个字符串的编码方式
    static public String getEncoding(String str) {
        String encode = "GB2312";
        try {
            if (str.equals(new String(str.getBytes(encode), encode)))
            {

                return encode;
            }
        } catch (Exception exception) {
        }
        encode = "ISO-8859-1";
        try {
            if (str.equals(new String(str.getBytes(encode), encode)))
            {

                return encode;
            }
        } catch (Exception exception) {
        }
        encode = "UTF-8";
        try {
            if (str.equals(new String(str.getBytes(encode), encode)))
            {

                return encode;
            }
        } catch (Exception exception) {
        }
        encode = "GBK";
        try {
            if (str.equals(new String(str.getBytes(encode), encode)))
            {

                return encode;
            }
        } catch (Exception exception) {
        }
        return "";
    }

    /*
         * 将字符串按utf-8编码进行URL编码
         *
         */
    static public String urlEncodeUtf8(String str) {
        // On UnsupportedEncodingException, the empty starting value is returned.
        String urlEncode = "";
        try {
            urlEncode = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlEncode;
    }

    static public void onPause(){
        SCStsNet.sharedInstance().pause();
    }

    static public void onResume(){
        SCStsNet.sharedInstance().resume();
    }


}
