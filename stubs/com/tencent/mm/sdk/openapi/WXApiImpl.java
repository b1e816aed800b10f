/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, which no registry serves): only the
 * members this app calls, talking to the WeChat app (package com.tencent.mm) through Intents.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The IWXAPI that WXAPIFactory hands out. */
final class WXApiImpl implements IWXAPI {
    static final String WX_PACKAGE = "com.tencent.mm";
    /** The API level this stand-in implements. */
    static final int SDK_API = 0x21000001;

    private final Context context;
    private String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return packageInfo() != null;
    }

    @Override
    public int getWXAppSupportAPI() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return getWXAppSupportAPI() >= SDK_API;
    }

    @Override
    public boolean openWXApp() {
        Intent intent = launchIntent();
        if (intent != null) {
            context.startActivity(intent);
        }
        return intent != null;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Intent intent = launchIntent();
        if (intent == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        bundle.putString("_wx_app_id", appId);
        bundle.putString("_wx_caller_package", context.getPackageName());
        context.startActivity(intent.putExtras(bundle));
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || !bundle.containsKey(BaseReq.TYPE)) {
            return false;
        }
        if (bundle.containsKey(BaseResp.ERR_CODE)) {
            BaseResp resp = new BaseResp(0);
            resp.fromBundle(bundle);
            handler.onResp(resp);
            return true;
        }
        int type = bundle.getInt(BaseReq.TYPE);
        BaseReq req = type == ConstantsAPI.COMMAND_SENDAUTH ? new SendAuth.Req()
                : type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX ? new SendMessageToWX.Req() : null;
        if (req == null) {
            return false;
        }
        req.fromBundle(bundle);
        handler.onReq(req);
        return true;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** WeChat's launch intent, null when WeChat is not installed. */
    private Intent launchIntent() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
        return intent == null ? null : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
