/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, which no registry serves): only the
 * members this app calls, talking to the WeChat app (package com.tencent.mm) through Intents.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** WeChat's answer to a request of the given type. */
public class BaseResp {
    static final String ERR_CODE = "_wx_err_code";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;
    private int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.TYPE, type);
        bundle.putString(BaseReq.TRANSACTION, transaction);
        bundle.putInt(ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        type = bundle.getInt(BaseReq.TYPE);
        transaction = bundle.getString(BaseReq.TRANSACTION);
        errCode = bundle.getInt(ERR_CODE);
    }
}
