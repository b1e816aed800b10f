/*
 * Wraps one IWXAPI handle, registered with the app id from ShareActivity, to check whether WeChat
 * is available, start a login and share a web page. wechatShare first asks ShareImageUtil for a
 * local thumbnail file and builds and sends the SendMessageToWX request only inside that callback.
 * The send may therefore happen later, on the thread whose Handler delivered the download result.
 * Results of the sent requests come back through WeChat to WXEntryActivity, not to this class.
 */
package com.evtaza.sharetool.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtaza.sharetool.ShareActivity;
import com.evtaza.sharetool.ShareImageUtil;
import com.evtaza.sharetool.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Name：  微信工具类
 * Description：微信登录、微信分享等等
 */
public class WXUtil {

    /**
     * Read once when the class is initialized; WXEntryActivity registers with the same value, so
     * both handles act for one app.
     */
    public static String WX_APP_ID = ShareActivity.WXAPPID;//定义全局微信id
    public static String WX_AppSecret = ShareActivity.WX_APPSECRET;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;//支持分享到朋友圈的最低微信API版本

    private IWXAPI api;
    private Context context = null;

    public WXUtil(Context mContext) {
        context = mContext;
        //通过WXAPIFactory工厂获取IWXApI的示例
        api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        //将应用的WX_APP_ID注册到微信
        api.registerApp(WX_APP_ID);
    }

    /**
     * Title: 检测是否安装微信
     *
     * @return boolean
     */
    public boolean isInstall() {
        return api.isWXAppInstalled();
    }


    /**
     * Title: 检测是否可以支持微信分享
     *
     * @return boolean
     */
    public boolean supportWXShare() {
        boolean api_support = api.isWXAppSupportAPI();
        return isInstall() && api_support;
    }


    public void startWeixin() {
        api.openWXApp();
    }

    /**
     * Title: 判断手机微信的版本是否支持分享到朋友圈功能
     *
     * @return boolean
     */
    public boolean supportWXFriend() {
        // Timeline sharing also needs the installed WeChat to report an API level at or above
        // TIMELINE_SUPPORTED_VERSION, compared as plain integers.
        return supportWXShare() && api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * Title: 生成以类型为前缀、带当前时间戳的事务标识
     *
     * @param type
     * @return String
     */
    public String buildTransaction(final String type) {
        // A null type gives only the millisecond count, and type "webpage" gives webpage followed
        // by the digits, so two calls with the same type in the same millisecond return the same
        // string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }


    /**
     * Title: 微信登陆
     *
     * @return void
     */
    public void wxLogin() {
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端");
            return;
        } else {
            //发起微信授权登录请求
            ToastUtil.showToastShort(context, "正在启动微信");
            // The scope and state come from ShareActivity, and WeChat's reply to this request is
            // delivered to WXEntryActivity.onResp.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = ShareActivity.WXSCOPE;
            req.state = ShareActivity.WXSTATE;
            api.sendReq(req);

        }

    }

    /**
     * Title: 微信分享
     *
     * @param flag        0：分享到微信会话，其他：分享到朋友圈
     * @param url         分享的url地址
     * @param mTitle      分享的标题
     * @param description 分享的内容
     * @param imageUrl    缩略图的网络地址，为空时使用app图标
     * @return void
     */
    public void wechatShare(final int flag, final String url, final String mTitle, final String description, String imageUrl) {
        //整个思路是：
        //把网络上图片下载到本地，然后找到图片的地址做一下压缩
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信分享");
            return;
        } else {
            ToastUtil.showToastShort(context, "正在启动微信分享");
            // A null or empty imageUrl makes ShareImageUtil use the app icon; error is called only
            // when the thumbnail file cannot be written, and then nothing is sent to WeChat.
            ShareImageUtil.getInstance().downloadWebIcon(context, imageUrl, new ShareImageUtil.DownloadLister() {

                @Override
                public void finish(String path) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = mTitle;
                    msg.description = description;

                    // A downloaded image is saved as JPEG of about 32 KB; the app icon is stored as
                    // PNG, so its size on disk can be larger.
                    Bitmap thumb = BitmapFactory.decodeFile(path);
                    msg.setThumbImage(thumb);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction is the bare millisecond count, not the prefixed form from
                    // buildTransaction.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    // A flag of 0 sends to a chat session, and any other value, for example 1,
                    // posts to the timeline.
                    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    req.message = msg;
                    api.sendReq(req);
                }

                @Override
                public void error() {
                    ToastUtil.showToastShort(context, "分享失败，图片下载出错");
                }
            });
        }

    }
}
