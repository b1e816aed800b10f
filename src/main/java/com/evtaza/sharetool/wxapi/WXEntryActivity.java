/*
 * Receives WeChat's callbacks after a share or login request: onCreate and onNewIntent pass the
 * launching intent to the SDK, which calls onReq or onResp. Each handled outcome is stored as an
 * integer under SP_SHARE_STATE through SPHelper, broadcast as a success or cancel action, and
 * followed by finish. The values are 2 for a successful send, 3 for a user cancel, and 4 for a
 * denial, any other error or an incoming request.
 */
package com.evtaza.sharetool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evtaza.sharetool.Constants;
import com.evtaza.sharetool.SPHelper;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Name：  WXEntryActivity
 * 接收和处理微信返回值的界面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    private SPHelper spHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        spHelper = SPHelper.make(this);

        api = WXAPIFactory.createWXAPI(this, WXUtil.WX_APP_ID, false);
        api.registerApp(WXUtil.WX_APP_ID);

        // handleIntent dispatches straight to onReq or onResp, which is why spHelper must be set
        // up before this call.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the activity is reused
        // rather than recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    //请求回调接口
    @Override
    public void onReq(BaseReq req) {
        spHelper.setIntData(Constants.SP_SHARE_STATE, 4);
        //暂时只支持分享,所以这里设置成返回取消的状态，4表示取消
        finish();
    }

    //发送到微信请求的响应结果
    @Override
    public void onResp(BaseResp resp) {
        // Every failure branch broadcasts the cancel action; the error action from Constants is
        // not sent by this class.
        switch (resp.errCode) {
            default:
                showToast("授权失败");
                spHelper.setIntData(Constants.SP_SHARE_STATE, 4);
//                商家可以根据具体的需求对发送失败进行处理，一般为下面四种情况
//                ERR_COMM : 一般错误
//                ERR_USER_CANCEL : 发送取消
//                ERR_SENT_FAILED : 发送失败
//                ERR_UNSUPPORT : 不支持错误
                sendBroadcast(new Intent(Constants.INTENT_ACTION_SHARE_CANCELED));
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                showToast("认证失败");
                spHelper.setIntData(Constants.SP_SHARE_STATE, 4);

                sendBroadcast(new Intent(Constants.INTENT_ACTION_SHARE_CANCELED));
                finish();
                //授权失败，也改为分享取消了
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Only a send-message response is matched here; an ERR_OK of another type, such as
                // a login reply, stores no state and sends no broadcast.
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        showToast("微信分享成功");
                        spHelper.setIntData(Constants.SP_SHARE_STATE, 2);
                        sendBroadcast(new Intent(Constants.INTENT_ACTION_SHARE_SUCCESS));
                        finish();
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                showToast("分享已取消");
                spHelper.setIntData(Constants.SP_SHARE_STATE, 3);
                sendBroadcast(new Intent(Constants.INTENT_ACTION_SHARE_CANCELED));
                finish();
                //发送取消，这里设置状态值
                break;
        }
    }

    public void showToast(String toast) {
        Toast.makeText(WXEntryActivity.this, toast, Toast.LENGTH_SHORT).show();
    }

}
