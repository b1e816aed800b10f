/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, which no registry serves): only the
 * members this app calls, talking to the WeChat app (package com.tencent.mm) through Intents.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wx_auth_scope", scope);
            bundle.putString("_wx_auth_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            scope = bundle.getString("_wx_auth_scope");
            state = bundle.getString("_wx_auth_state");
        }
    }
}
