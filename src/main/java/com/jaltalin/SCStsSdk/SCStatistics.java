/*
 * Gives the app one shared statistics object. The first init call fills the global settings and
 * the per-interface host map, starts the periodic flush of stored messages and starts the send
 * thread. Later calls submit messages or mark pause and resume, and each one passes straight to
 * the static helper.
 */
package com.jaltalin.SCStsSdk;

import android.content.Context;

import java.util.Map;

public class SCStatistics {

    /**
     * Only the first init call takes effect, so later calls are ignored even when they pass other
     * hosts or credentials.
     */
    boolean isInit = false;
    SCStsDelegate delegate = null;
    Context mContext = null;

    //单例
    private static SCStatistics s_instance = null;
    public static SCStatistics sharedInstance() {
        if (s_instance == null) {
            s_instance = new SCStatistics();
        }
        return s_instance;
    }

    public void init(Context context, String _appid, String _secret, String host, String OtherHost, String useInterface, SCStsDelegate delegate){
        if (!isInit){
            context.getExternalCacheDir();
            mContext = context.getApplicationContext();
            SCStsGlobal.SAVE_FILE_PATH = context.getApplicationContext().getFilesDir().getAbsolutePath()+ "/";

            isInit = true;
            SCStsGlobal.URL = host;
            SCStsGlobal.strAppid = _appid;
            SCStsGlobal.strSecret = _secret;
            this.delegate = delegate;
            //split OtherHost
            String[] OtherHostTemp = OtherHost.split("_");
            String[] useInterfaceTemp = useInterface.split("_");
            if (OtherHostTemp.length > 0){
                if (OtherHostTemp.length == useInterfaceTemp.length ){
                    for (int i = 0 ; i < OtherHostTemp.length; i++ ){
                        String[] childInterface = useInterfaceTemp[i].split(",");
                        for (int j = 0 ; j < childInterface.length; j ++){
                            SCStsGlobal.interfaceUrl.put(childInterface[j], OtherHostTemp[i]);
                        }
                    }
                }
            }
            //检测初始化
            SCStatisticsHelp.init(this);
            SCStsNet.sharedInstance().startSendMsgThread();
        }
    }

    //API
    /*
    提交统计数据接口
    MsgHead:　消息的头部标识
    hMap:　提交的数据，转换为JSON
    */
    public void submitStatistics(String MsgHead, Map<String, String> hMap,boolean isStore){
        SCStatisticsHelp.submitStatistics(MsgHead, hMap, isStore);
    }

    /*
    提交统计数据接口
    MsgHead:　消息的头部标识
    jsonData:　提交的JSON数据
    */
    public void submitStatistics(String MsgHead, String jsonData,boolean isStore){
        SCStatisticsHelp.submitStatistics(MsgHead, jsonData, isStore);
    }

    /*
     在Activity中的onPause事件中调用pauase,将未发送的包暂存
     */
    public void onPause(){
        SCStatisticsHelp.onPause();
    }

    /*
     在Activity中的onResume事件中调用Resume,加载在pause时暂存的包，并发送
     */
    public void onResume(){
        SCStatisticsHelp.onResume();
    }

}
