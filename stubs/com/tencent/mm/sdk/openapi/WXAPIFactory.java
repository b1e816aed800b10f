/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, which no registry serves): only the
 * members this app calls, talking to the WeChat app (package com.tencent.mm) through Intents.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    /**
     * This stub ignores checkSignature, which the SDK uses to verify WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
