/*
 * Robolectric tests that call AppActivity's static WeChat entry points and check what reaches
 * WeChat through the OpenSDK. Before each test, installWeChat boots the game. It then installs a
 * package under WeChat's name, signed with the certificate the OpenSDK keeps in WXApiImplComm, and
 * registers WeChatProvider at the OpenSDK's provider authority. Each test calls a share method and
 * runs Game.idle(). It then reads back the SendMessageToWX.Req that the OpenSDK started WeChat
 * with, or the provider's captured arguments, or the wxShareResult the game received.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.android.base.net.HostConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The game's share calls, with a WeChat (WeChat's certificate) on the device. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    /**
     * The Robolectric application: its shadow records every activity started through the app, and
     * sent() reads WeChat's intent from there.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** WeChat's provider: the OpenSDK hands it a subscribe request as a query's arguments. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static because Robolectric, not the test, creates the provider instance. It holds the
         * selection arguments of the latest query, and stays null until a query arrives.
         */
        static String[] args;
        public boolean onCreate() { return true; }
        /**
         * Only the selection arguments are kept; the test always answers with a null cursor.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { args = a; return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void installWeChat() throws Exception {
        Game.start();
        // Activities started while the game boots are dropped here, so the first call to sent()
        // sees the intent to WeChat and not a launch left over from startup.
        shadowOf(app).clearNextStartedActivities();
        // The certificate is read by reflection from the OpenSDK's own constant, so the fake
        // package below carries exactly the signature the OpenSDK compares installed WeChat
        // against.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        weChat.signatures = new Signature[] {new Signature((String) cert.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // The subscribe test relies on this authority: the request only reaches
        // WeChatProvider.args if the OpenSDK queries it.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** The request that the OpenSDK started WeChat with. */
    private SendMessageToWX.Req sent() {
        // Each call takes the oldest activity not yet taken, so two shares need two calls in
        // order. If nothing was started, the intent is null and the next line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME, intent.getComponent().getPackageName());
        // The request is rebuilt from the intent's extras, the same bundle WeChat would read, so
        // the assertions see what was actually sent.
        return new SendMessageToWX.Req(intent.getExtras());
    }

    /**
     * Gives "widthxheight", for example "320x180". If the bytes cannot be decoded, BitmapFactory
     * returns null and this throws.
     */
    private static String size(byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void shareToWeChatSendsTheImageAtTheUrlWithAThumbnail() {
        // The assertions below expect the image at this URL to decode as 300x300.
        String url = HostConfig.baseUrl() + "files/card.png?size=300";
        // A first argument of 0 selects WXSceneSession; 1, further down, selects WXSceneTimeline.
        AppActivity.shareToWeChat(0, url);
        Game.idle();
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("300x300", size(((WXImageObject) req.message.mediaObject).imageData));
        // The thumbnail is sent as its own byte array, expected to be 100x100 for the 300x300
        // card.
        assertEquals("100x100", size(req.message.thumbData));

        // Same image to the timeline: only the scene is checked, and sent() now takes the second
        // intent.
        AppActivity.shareToWeChat(1, url);
        Game.idle();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent().scene);
    }

    @Test
    public void shareIMGToWxSendsTheLocalFile() throws Exception {
        File file = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 320x180 PNG at full quality, so the expected sizes below follow from known input.
            Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppActivity.shareIMGToWx(1, file.getPath());
        Game.idle();
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("320x180", size(((WXImageObject) req.message.mediaObject).imageData));
        // 320x180 scaled by 0.4 gives 128x72: the thumbnail keeps the 16:9 shape.
        assertEquals("128x72", size(req.message.thumbData));
    }

    @Test
    public void wxSubscribeMessageAsksWeChatForTheTemplate() {
        // This call starts no activity; its effect is only visible as a query on WeChatProvider.
        AppActivity.wxSubscribeMessage("tmpl-1");
        Game.idle();
        // appId (hidden in weixin_Init), webview type, scene, template, reserved.
        assertArrayEquals(new String[] {"", "1", "8888", "tmpl-1", "hello"}, WeChatProvider.args);
    }

    @Test
    public void shareWXGetsAsFarAsTheHiddenColour() {
        // The card (bg_share, default avatar) stops at Color.parseColor("") (hidden text): nothing is saved or
        // sent to WeChat; the game hears wxShareResult all the same.
        long end = System.currentTimeMillis() + 10000;
        // The assertion covers both the call and the idle loop, because the exception may come
        // from either the call itself or from work run while idling. The loop runs on wall-clock
        // time for at most 10 seconds. A throw ends it early; if nothing throws by then,
        // assertThrows fails.
        String trace = Log.getStackTraceString(assertThrows(RuntimeException.class, () -> {
            AppActivity.shareWX(0, "20,30", "100,60", "100,120", "100,180");
            while (System.currentTimeMillis() < end) Game.idle();
        }));
        // The whole trace is the assertion message, so a failure shows where the card drawing
        // actually stopped.
        assertTrue(trace, trace.contains("Color.parseColor") && trace.contains("ShareHelper.drawShareCard"));
        // Nothing went to WeChat: no activity was started after the throw.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Despite the failure, the game still gets wxShareResult, and its value is "0".
        assertEquals("0", Game.await("wxShareResult"));
    }
}
