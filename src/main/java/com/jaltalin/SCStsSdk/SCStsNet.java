/*
 * Runs a single background loop that sends queued statistics messages one at a time by HTTP POST.
 * The queue is first-in first-out. A 200 response removes the head message, while any other code
 * or an exception moves it to the tail for a later retry. Pause writes the whole queue to a cache
 * file and stops the loop from sending, and resume reads that file back into the queue.
 */
package com.jaltalin.SCStsSdk;

import com.jaltalin.base.SCFileManager;
import com.jaltalin.base.SCHttp;
import com.jaltalin.base.SCHttpDelegate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class SCStsNet {
    private static SCStsNet s_instance = null;
    public static synchronized SCStsNet sharedInstance() {
        if (s_instance == null) {
            s_instance = new SCStsNet();
        }
        return s_instance;
    }
    private boolean isThreadStart = false;
    /**
     * The loop clears this around each sendStsMsg call and checks it, along with isPaused, before
     * taking the next message.
     */
    private boolean m_bMsgListState = true;
    /**
     * Set by pause and cleared by resume; while it is set, the loop only sleeps.
     */
    private boolean isPaused = false;
    private ArrayList<StrMessageData> m_msgList = new ArrayList<StrMessageData>();
    /**
     * The queue methods are synchronized: the send loop, the timer, the game thread and the
     * pause and resume calls all use the queue.
     */
    private synchronized int getMsgCacheSize(){
        return m_msgList.size();
    }
    private synchronized void pushBackMsgCache(StrMessageData msgData){
        if (msgData != null){
            m_msgList.add(msgData);
        }
    }
    /**
     * Returns null when the queue is empty, and pushBackMsgCache ignores null, so rotating an
     * empty queue does nothing.
     */
    private synchronized StrMessageData popTopMsgCache(){
        if (m_msgList.size() > 0){
            StrMessageData msgData = m_msgList.get(0);
            m_msgList.remove(0);
            return msgData;
        }
        return null;
    }
    private synchronized StrMessageData getTopMsgCache(){
        if (m_msgList.size() > 0){
            return m_msgList.get(0);
        }
        return null;
    }
    /**
     * The callbacks act on whatever message is at the head when they run: a non-200 code or an
     * exception rotates it to the tail, and a 200 removes it.
     */
    private void sendStsMsg(String head, String msg, String strUrl) {
        SCStsGlobal.printDebug("head "+head);
        SCStsGlobal.printDebug("url "+strUrl);
        SCStsGlobal.printDebug("msg "+msg);
                    SCHttp.sharedInstance().HttpPost(strUrl, msg, new SCHttpDelegate() {
                        @Override
                        public void Success(int responseCode, InputStream inputStream) {
                            // 网络请求成功，得到参数responseCode:返回码，参数inputStream:HTTP回复包正文
                            if (responseCode != 200) {
                                SCStsGlobal.printDebug("-------------error send msg response Code=" + responseCode);
                                pushBackMsgCache(popTopMsgCache());
                            } else {
                                popTopMsgCache();
                            }
                        }

                        @Override
                        public void Error(Exception exception) {
                            // 网络请求失败，得到参数exception:异常环境
                            SCStsGlobal.printDebug("-------------" + "Exception =" + exception.getMessage());
                            pushBackMsgCache(popTopMsgCache());
                        }
                    });

    }
    private String convertToString(InputStream in) {
        StringBuffer string = new StringBuffer();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                string.append(line + "\n");
            }
        } catch (IOException e) {

        }
        return string.toString();
    }
    /**
     * Each byte is padded to two hex digits, so 0x0A gives "0a" and the 16-byte digest gives 32
     * characters. Either caught exception returns an empty string.
     */
    private String getMD5(String info) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(info.getBytes("UTF-8"));
            byte[] digest = md5.digest();

            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                if (Integer.toHexString(0xff & digest[i]).length() == 1) {
                    strBuf.append("0").append(Integer.toHexString(0xff & digest[i]));
                } else {
                    strBuf.append(Integer.toHexString(0xff & digest[i]));
                }
            }

            return strBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }catch (UnsupportedEncodingException e) {
            return "";
        }
    }
    /**
     * Gives appid, an underscore, then the MD5 of secret followed by the Base64 data, all
     * lowercased; for example, appid "App1" gives "app1_" plus 32 hex digits.
     */
    private String GetAccessToken(String strMsg){
        String strResult= SCStsGlobal.strAppid +"_";
        strResult+=getMD5(SCStsGlobal.strSecret + strMsg);
        return strResult.toLowerCase();
    }
    void startSendMsgThread(){
        // The flag means repeated calls start only one loop thread.
        if(!isThreadStart){
            isThreadStart = true;
            new Thread(){
                @Override
                public void run() {
                    while(true){
                        try {
                            // Checks about once a second. It peeks rather than pops, so the
                            // message stays at the head until an HTTP callback removes or rotates
                            // it.
                            if (!isPaused && m_bMsgListState && getMsgCacheSize() > 0) {
                                StrMessageData msgData = getTopMsgCache();
                                // A head whose type is shorter than 3, URL shorter than 5 or data
                                // shorter than 5 characters is popped unsent, so it cannot hold up
                                // the queue.
                                if (msgData != null && msgData.strType.length() >= 3 && msgData.strUrl.length() >= 5 && msgData.strMsg.length() >= 5) {
                                    m_bMsgListState = false;
                                    SCStsGlobal.printDebug("get m_msgList msg msgData.strType = " + msgData.strType + "msgData.strUrl = " + msgData.strUrl + "msgData.strMsg = " + msgData.strMsg);
                                    SCStsGlobal.printDebug("SCStsNet.sendStsMsg");
                                    String sendMsg = "access_token=" + GetAccessToken(msgData.strMsg) + "&data=" + msgData.strMsg;
                                    sendStsMsg(msgData.strType, sendMsg, msgData.strUrl);
                                    m_bMsgListState = true;
                                }else
                                {
                                    SCStsGlobal.printDebug("get m_msgList msg error");
                                    popTopMsgCache();
                                }
                            }
                            Thread.sleep(1 * 1000);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    void send(StrMessageData strData){
        pushBackMsgCache(strData);
    }

    /**
     * isPaused is set first so the loop takes no new message. Each queued message is then written
     * as type, data and URL joined by |split|, appended to the scCach file and removed, until the
     * queue is empty.
     */
    synchronized void pause(){
        isPaused = true;
        SCStsGlobal.printDebug("onPause size = " + getMsgCacheSize());
        while (getMsgCacheSize() > 0) {
            StrMessageData msgData = getTopMsgCache();
            if (msgData != null) {
                String Data = msgData.strType + "|split|" + msgData.strMsg + "|split|" + msgData.strUrl;
                SCStsGlobal.printDebug("onPause data + " + Data);
                SCFileManager.sharedInstance().saveFile(SCStsGlobal.SAVE_FILE_PATH + "scCach", Data + "\r\n", true);
            }
            popTopMsgCache();
        }
    }

    /**
     * Lines that split into exactly three parts are queued behind any messages already present,
     * and other lines are skipped. The cache file is cleared only after all lines are handled, and
     * nothing happens when readFile returns null.
     */
    void resume(){
        isPaused = false;
        ArrayList<String> cachedLines =  SCFileManager.sharedInstance().readFile(SCStsGlobal.SAVE_FILE_PATH + "scCach");
        if (cachedLines == null){
            return;
        }
        SCStsGlobal.printDebug("onResume size = " + cachedLines.size());
        while (cachedLines.size() > 0){
            String data = cachedLines.get(0);
            SCStsGlobal.printDebug("onResume data + " + data);
            String[] strData = data.split("\\|split\\|");
            StrMessageData msgData = new StrMessageData();
            if (strData.length == 3){
                msgData.strType = strData[0];
                msgData.strMsg = strData[1];
                msgData.strUrl = strData[2];
                pushBackMsgCache(msgData);
            }
            cachedLines.remove(0);
        }
        SCFileManager.sharedInstance().clearFile(SCStsGlobal.SAVE_FILE_PATH + "scCach");
    }

}
