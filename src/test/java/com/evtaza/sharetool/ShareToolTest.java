/*
 * Robolectric tests that drive the app as Android would: they start the manifest's launcher
 * activity, put a fake WeChat package into the shadow package manager, and serve thumbnails from a
 * local HTTP server. Each share or sign-in is checked by decoding the Intent sent to WeChat's
 * launcher activity with the SDK request classes. WeChat's answers are delivered to
 * WXEntryActivity as Intents, and their effect is read back from the share state in
 * SharedPreferences and from the latest broadcast. A test that calls serve leaves a server behind,
 * and the After method stops it.
 */
package com.evtaza.sharetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.evtaza.sharetool.wxapi.WXEntryActivity;
import com.evtaza.sharetool.wxapi.WXUtil;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ShareToolTest {
    private static final String WX = "com.tencent.mm";
    private static final ComponentName WX_LAUNCHER = new ComponentName(WX, WX + ".ui.LauncherUI");
    /**
     * Version code for the fake WeChat; the tests treat it as the lowest level that enables the
     * moments button, because one less leaves it disabled.
     */
    private static final int MOMENTS_LEVEL = 0x21020001;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented on the HTTP server's thread for each request served, so it has to be atomic to
     * be read from the test thread.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server at once, so the next test is not slowed down.
            server.stop(0);
        }
    }

    @Test
    public void launcherStartsShareActivityWhichOpensWeChat() {
        installWeChat(MOMENTS_LEVEL);
        launch("").findViewById(R.id.open_wx).performClick();
        // Opening WeChat is expected to start its launcher activity directly, with no looper run
        // or waiting.
        assertEquals(WX_LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void sharesPageToChatWithDownloadedThumbnail() throws Exception {
        installWeChat(MOMENTS_LEVEL);
        // A 400-pixel JPEG of random noise compresses poorly, so the app has to shrink it to fit
        // the 32 KB limits checked below.
        launch(serve("/img/chat.jpg", noiseJpeg(400))).findViewById(R.id.share_session).performClick();
        // The thumbnail is downloaded off the main thread, so the test waits for the request
        // instead of reading it right after the click.
        SendMessageToWX.Req req = shareRequest(awaitSent());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Title", req.message.title);
        assertEquals("Description", req.message.description);
        assertEquals("https://example.com/page", req.message.mediaObject.webpageUrl);
        assertTrue(req.message.thumbData.length <= 32 * 1024);
        assertTrue(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth() < 400);
        // For the served path /img/chat.jpg the cache file is expected to be named iconchat.jpg,
        // which is "icon" plus the last path segment.
        assertTrue(cachedFile("iconchat.jpg").length() <= 32 * 1024);
    }

    @Test
    public void cachedThumbnailIsReusedAndDownloadedAgainWhenNotAnImage() throws Exception {
        installWeChat(MOMENTS_LEVEL);
        View share = launch(serve("/img/cached.jpg", noiseJpeg(100))).findViewById(R.id.share_session);
        share.performClick();
        assertNotNull(awaitSent());
        // The second click is expected to use the cached file: the request is already sent without
        // waiting, and the counter below stays at 1.
        share.performClick();
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, downloads.get());

        // Replacing the cached file with bytes that do not decode as an image must cause a new
        // download, which raises the count to 2.
        Files.write(cachedFile("iconcached.jpg").toPath(), "not an image".getBytes());
        share.performClick();
        assertNotNull(awaitSent());
        assertEquals(2, downloads.get());
    }

    @Test
    public void sharesAppIconToMomentsOnlyWhenWeChatSupportsIt() {
        installWeChat(MOMENTS_LEVEL - 1);
        assertFalse(launch("").findViewById(R.id.share_timeline).isEnabled());

        // Installing again replaces the package with the higher version code, and a newly launched
        // activity reads it in onCreate.
        installWeChat(MOMENTS_LEVEL);
        View moments = launch("").findViewById(R.id.share_timeline);
        assertTrue(moments.isEnabled());
        moments.performClick();
        // With an empty image URL nothing is downloaded, so the request is already sent when the
        // click returns.
        SendMessageToWX.Req req = shareRequest(shadowOf(app).getNextStartedActivity());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // The app icon's first pixel is compared with the thumbnail's centre pixel, allowing 8 per
        // colour channel for the loss from JPEG encoding.
        int icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher).getPixel(0, 0);
        int pixel = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
        assertEquals(Color.red(icon), Color.red(pixel), 8);
        assertEquals(Color.green(icon), Color.green(pixel), 8);
        assertEquals(Color.blue(icon), Color.blue(pixel), 8);
    }

    @Test
    public void withoutWeChatShareAndSignInOnlyToast() {
        // No WeChat is installed here, so the shadow package manager has no package for WX.
        Activity activity = launch("");
        activity.findViewById(R.id.share_session).performClick();
        assertEquals("您还未安装微信客户端，无法进行微信分享", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.wx_login).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signInSendsScopeAndState() {
        installWeChat(MOMENTS_LEVEL);
        launch("").findViewById(R.id.wx_login).performClick();
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals(ShareActivity.WXSCOPE, req.scope);
        assertEquals(ShareActivity.WXSTATE, req.state);
    }

    @Test
    public void weChatAnswersSetShareStateAndBroadcast() {
        // An Intent with no extras carries no answer, so the entry activity has to stay open;
        // newIntent then delivers the cancel to that same instance.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, weChatIntent(null)).create();
        assertFalse(entry.get().isFinishing());
        entry.newIntent(response(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertState(3, Constants.INTENT_ACTION_SHARE_CANCELED);

        // Each answer uses a new WXEntryActivity, which has to finish once it has handled the
        // Intent.
        answer(response(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_OK));
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
        assertState(2, Constants.INTENT_ACTION_SHARE_SUCCESS);
        answer(response(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertState(4, Constants.INTENT_ACTION_SHARE_CANCELED);
        answer(response(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_OK));
        // After a success has set state 2, the unlisted error code -1 is expected to give state 4
        // and a cancel broadcast, the same result as a denied sign-in.
        answer(response(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, -1));
        assertState(4, Constants.INTENT_ACTION_SHARE_CANCELED);

        answer(response(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_OK));
        Bundle request = new Bundle();
        new SendAuth.Req().toBundle(request);
        // A request from WeChat, which has no error code, is expected to overwrite the earlier
        // success state 2 with 4.
        answer(weChatIntent(request));
        assertEquals(4, app.getSharedPreferences(SPHelper.SP_NAME, 0).getInt(Constants.SP_SHARE_STATE, 0));
    }

    @Test
    public void weChatChecksTransactionsAndToasts() {
        // The WXUtil is built before WeChat is installed, and isInstall still changes afterwards,
        // so installation is checked on each call.
        WXUtil util = new WXUtil(app);
        assertFalse(util.isInstall());
        // This lower version code counts as installed but not as supporting sharing.
        installWeChat(0x20000000);
        assertTrue(util.isInstall());
        assertFalse(util.supportWXShare());
        installWeChat(MOMENTS_LEVEL);
        assertTrue(util.supportWXShare());
        // The transaction is the given type followed by digits, and null gives digits only.
        assertTrue(util.buildTransaction("webpage").matches("webpage\\d+"));
        assertTrue(util.buildTransaction(null).matches("\\d+"));
        ToastUtil.showToastLong(app, "long");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        ToastUtil.showToastShort(app, "short");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    /** Starts the manifest's launcher activity, as Android does, with a page to share. */
    private Activity launch(String imageUrl) {
        // Using the launch Intent makes the test fail if the manifest's launcher activity is not
        // ShareActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(ShareActivity.EXTRA_URL, "https://example.com/page")
                .putExtra(ShareActivity.EXTRA_TITLE, "Title")
                .putExtra(ShareActivity.EXTRA_DESCRIPTION, "Description")
                .putExtra(ShareActivity.EXTRA_IMAGE_URL, imageUrl);
        try {
            // The cast in the return throws ClassCastException if the launcher class is another
            // activity; setup takes the activity through create, start and resume.
            Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (ShareActivity) Robolectric.buildActivity(start, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The singleton keeps the storage folder of whichever test created it, so it is read back. */
    private static File cachedFile(String name) throws Exception {
        // The field is read by reflection because the folder belongs to whichever test first
        // created the singleton, not necessarily this one.
        Field root = ShareImageUtil.class.getDeclaredField("rootFileName");
        root.setAccessible(true);
        return new File((String) root.get(ShareImageUtil.getInstance()), name);
    }

    private void installWeChat(int apiLevel) {
        PackageInfo info = new PackageInfo();
        info.packageName = WX;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WX;
        info.versionCode = apiLevel;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        // The activity with a MAIN and LAUNCHER filter is what lets getLaunchIntentForPackage(WX)
        // resolve to WX_LAUNCHER.
        pm.addActivityIfNotPresent(WX_LAUNCHER);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // addIntentFilterForActivity declares a checked exception, so it is rethrown as
            // AssertionError to fail the test.
            pm.addIntentFilterForActivity(WX_LAUNCHER, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String serve(String path, byte[] image) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static byte[] noiseJpeg(int side) {
        int[] pixels = new int[side * side];
        // Seeding with the side gives the same image bytes on every run; each pixel gets a random
        // 24-bit colour with full alpha.
        Random random = new Random(side);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the noise and makes the file as large as possible.
        Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Waits for the download thread, running the main looper, until the request reaches WeChat. */
    private Intent awaitSent() throws InterruptedException {
        // Up to 500 tries with 20 ms sleeps gives about 10 seconds; idle runs main-looper tasks
        // the download thread has posted, and null is returned on timeout.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent sent = shadowOf(app).getNextStartedActivity();
            if (sent != null) {
                return sent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static SendMessageToWX.Req shareRequest(Intent sent) {
        // Every request is expected to go to WeChat's launcher activity, with its fields carried
        // in the extras.
        assertEquals(WX_LAUNCHER, sent.getComponent());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        return req;
    }

    /** What WeChat starts to answer: the app's wxapi.WXEntryActivity. */
    private Intent weChatIntent(Bundle extras) {
        // The class is named from the app's own package, so the Intent targets the app's
        // wxapi.WXEntryActivity.
        Intent intent = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
        return extras == null ? intent : intent.putExtras(extras);
    }

    private Intent response(int type, int errCode) {
        BaseResp resp = new BaseResp(type);
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes the type, transaction and error code that the entry activity decodes.
        resp.toBundle(extras);
        return weChatIntent(extras);
    }

    private void answer(Intent intent) {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
    }

    private void assertState(int state, String broadcast) {
        assertEquals(state, app.getSharedPreferences(SPHelper.SP_NAME, 0).getInt(Constants.SP_SHARE_STATE, 0));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so earlier ones from the same test do not
        // affect the result.
        assertEquals(broadcast, broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
