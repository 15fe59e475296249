package com.garlelio.util;

/**
 * 固定变量参数提供
 */
public class ConstantUtil {
    //默认渠道
    public static final int CHANNEL_ALL=0;
    //facebook渠道
    public static final int CHANNEL_FACEBOOK=1;

    //action包含登陆、点赞、分享、邀请
    public static final int ACTION_NULL=-1;
    //登陆的js回调的action
    public static final int ACTION_LOGIN = 0;
    //分享js的action
    public static final int ACTION_SHARE = 1;
    //点赞js的action
    public static final int ACTION_LIKE = 2;
    //邀请js的action
    public static final int ACTION_INVITE = 3;
    //分享内容js的回调
    public static final int ACTION_SHARE_CONTENT=4;

    //广播tag名称定义
    //登陆的Js回调广播
    public static final int BROAD_LOGIN=0;
    //点赞的js回调广播
    public static final int BROAD_LIKE=1;
    //分享内容广播js回调
    public static final int BROAD_SHARE=2;
    //邀请广播Js回调
    public static final int BROAD_INVITE=3;
    //定义广播的的String变量
    public static final String BROAD_ACTION="COM.POCKET.FUNCTION";

}
