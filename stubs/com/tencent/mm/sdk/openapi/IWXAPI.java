/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, which no registry serves): only the
 * members this app calls, talking to the WeChat app (package com.tencent.mm) through Intents.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** The installed WeChat's API level, 0 when it is not installed. */
    int getWXAppSupportAPI();

    /** Whether the installed WeChat's API level reaches the one this SDK implements. */
    boolean isWXAppSupportAPI();

    boolean openWXApp();

    boolean sendReq(BaseReq req);

    /** Hands a response or request carried by the intent to the handler; false when it has none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
