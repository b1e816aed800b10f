package com.evtaza.sharetool;

/**
 * 定义常量
 *
 */
public class Constants {


    //包名常量
    public static final String APP_PKG = "shareUtil04_";

    //定义分享用到的常量
    //分享成功的时候的广播
    public static final String INTENT_ACTION_SHARE_SUCCESS = APP_PKG + "for_share_success";
    //分享取消的广播
    public static final String INTENT_ACTION_SHARE_CANCELED = APP_PKG + "for_share_canceled";
    //分享失败的广播
    public static final String INTENT_ACTION_SHARE_ERR = APP_PKG + "for_share_err";

    //表示当前的分享成功与否的状态值字段
    public static final String SP_SHARE_STATE = "shareState";
}
