/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, which no registry serves): only the
 * members this app calls, talking to the WeChat app (package com.tencent.mm) through Intents.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("_wx_scene", scene);
            bundle.putString("_wx_title", message.title);
            bundle.putString("_wx_description", message.description);
            bundle.putString("_wx_webpage_url", message.mediaObject.webpageUrl);
            bundle.putByteArray("_wx_thumb_data", message.thumbData);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            scene = bundle.getInt("_wx_scene");
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = bundle.getString("_wx_webpage_url");
            message = new WXMediaMessage(webpage);
            message.title = bundle.getString("_wx_title");
            message.description = bundle.getString("_wx_description");
            message.thumbData = bundle.getByteArray("_wx_thumb_data");
        }
    }
}
