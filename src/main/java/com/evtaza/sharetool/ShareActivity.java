/*
 * Entry screen that reads the page to share from the Intent that launched it and hands each button
 * press to one WXUtil built in onCreate. onCreate has to run before onClick, because onClick uses
 * the wxUtil field it sets. The two share buttons pass the URL, title, description and image URL
 * extras with a scene number, while sign-in and open-WeChat take no input.
 */
package com.evtaza.sharetool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtaza.sharetool.wxapi.WXUtil;

/**
 * 应用入口：从启动Intent取分享内容，每个按钮对应一项微信功能
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    //占位值：应用在微信开放平台登记的AppID和AppSecret不在本项目中，发布前需换成真实值
    public static final String WXAPPID = "wx_placeholder_appid";
    public static final String WX_APPSECRET = "placeholder_appsecret";
    //微信授权登录的作用域（获取用户信息）和状态值
    public static final String WXSCOPE = "snsapi_userinfo";
    public static final String WXSTATE = "sharetool_wx_login";

    //启动Intent中分享内容的键
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_IMAGE_URL = "imageUrl";

    private WXUtil wxUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        wxUtil = new WXUtil(this);
        findViewById(R.id.share_session).setOnClickListener(this);
        findViewById(R.id.share_timeline).setOnClickListener(this);
        // The moments button is only enabled when supportWXFriend is true at creation and is not
        // re-checked afterwards; the tests expect a WeChat version code one below their moments
        // level to leave it disabled.
        findViewById(R.id.share_timeline).setEnabled(wxUtil.supportWXFriend());
        findViewById(R.id.wx_login).setOnClickListener(this);
        findViewById(R.id.open_wx).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Extras are read again on every click, so a missing extra reaches wechatShare as null.
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.share_session:
            case R.id.share_timeline:
                // The chat button passes 0 and every other case passes 1; the tests expect these
                // to arrive as WXSceneSession and WXSceneTimeline.
                wxUtil.wechatShare(v.getId() == R.id.share_session ? 0 : 1, intent.getStringExtra(EXTRA_URL),
                        intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DESCRIPTION),
                        intent.getStringExtra(EXTRA_IMAGE_URL));
                break;
            case R.id.wx_login:
                wxUtil.wxLogin();
                break;
            case R.id.open_wx:
                wxUtil.startWeixin();
                break;
        }
    }
}
