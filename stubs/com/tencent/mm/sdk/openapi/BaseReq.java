/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, which no registry serves): only the
 * members this app calls, talking to the WeChat app (package com.tencent.mm) through Intents.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
    static final String TYPE = "_wx_type";
    static final String TRANSACTION = "_wx_transaction";

    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(TYPE, getType());
        bundle.putString(TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(TRANSACTION);
    }
}
