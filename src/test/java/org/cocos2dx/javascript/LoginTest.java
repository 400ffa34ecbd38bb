/*
 * Feeds WeChat authorization answers to WXEntryActivity as WeChat delivers them and checks the
 * login that follows: the game's wxLoginResult, the stored access key, the saved user model, App's
 * user state, and the ad SDK's user key and id. A cancelled answer must store no key and must not
 * block the next login, and register must save an anonymous key. Tests that replace RxJava's io
 * scheduler with trampoline rely on resetRx to restore the default after each test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.base.helper.Pref;
import com.ixlabex.framework.application.App;
import com.ixlabex.framework.model.VmUserInfo;
import com.ixlabex.wjnc.wxapi.WXEntryActivity;
import com.meltezo.adsdkgroup.AdSdkHolder;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** WeChat login: from WeChat's answer at WXEntryActivity to wxLoginResult in the game; anonymous register. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void resetRx() {
        // Removes the scheduler handlers installed with setIoSchedulerHandler, so they do not
        // carry into the next test.
        RxJavaPlugins.reset();
    }

    @Test
    public void weChatAnswerLogsInAndTheGameGetsTheUser() {
        AppActivity activity = Game.start();
        Game.grantPermissions(activity);
        AppActivity.weixin_login("login");
        // A fresh code from System.nanoTime on each call means two logins never reuse the same
        // code.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-" + System.nanoTime());

        JSONObject user = JSON.parseObject(Game.await("wxLoginResult"));
        String key = user.getString("accessKey");
        assertFalse(key.isEmpty());
        // The same key must be in Pref under ACCESS_KEY and in the user model that VmUserInfo.load
        // reads.
        assertEquals(key, Pref.getString("ACCESS_KEY", ""));
        assertEquals(key, VmUserInfo.load().getAccessKey());
        assertEquals(user.getString("userId"), App.userId());
        assertFalse(App.userId().isEmpty());
        assertFalse(App.isAnonymous());
        // The nickname is "user" followed by the user id, e.g. "user42" for id 42.
        assertEquals("user" + App.userId(), user.getString("nickName"));
        // deviceId is the ANDROID_ID that Game.start put into the settings.
        assertEquals("5d1e6c2a9b3f4a70", user.getString("deviceId"));
        assertEquals("android", user.getString("os"));
        // The ad SDK knows the user by the new key and id.
        assertEquals(key, AdSdkHolder.getInstance().getUserKey());
        assertEquals(user.getString("userId"), adSdkUserId());

        // Another user logs in: the ad SDK follows.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-" + System.nanoTime());
        String other = JSON.parseObject(Game.await("wxLoginResult")).getString("userId");
        // The second code logs in a different user id, and the ad SDK must switch to that id.
        assertNotEquals(user.getString("userId"), other);
        assertEquals(other, adSdkUserId());
    }

    @Test
    public void aCancelledLoginLeavesTheNextOneFree() {
        AppActivity activity = Game.start();
        Game.grantPermissions(activity);
        // The requests run on the calling thread: each answer is in before the next step.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // With the trampoline scheduler, the cancelled answer has been fully handled at this
        // point, and no key is stored.
        assertTrue(Pref.getString("ACCESS_KEY", "").isEmpty());
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-" + System.nanoTime());
        String key = JSON.parseObject(Game.await("wxLoginResult")).getString("accessKey");
        assertEquals(key, Pref.getString("ACCESS_KEY", ""));
    }

    @Test
    public void registerSavesAnAnonymousKey() {
        AppActivity activity = Game.start();
        Game.grantPermissions(activity);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // register runs its request on the trampoline; the idle then runs the main-thread
        // callbacks that store the key.
        AppActivity.register();
        Game.idle();
        String key = Pref.getString("ACCESS_KEY", "");
        assertFalse(key.isEmpty());
        assertEquals(key, VmUserInfo.load().getAccessKey());
        assertTrue(App.isAnonymous());
    }

    private static String adSdkUserId() {
        Map<String, String> params = new HashMap<>();
        // putTo copies the SDK's user properties into the map, where the id is found under
        // "userid".
        AdSdkHolder.getInstance().getUserProperty().putTo(params);
        return params.get("userid");
    }

    /** WeChat starts WXEntryActivity with its answer, as the OpenSDK's MMessageActV2 builds the intent. */
    private static void weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        // toBundle writes errCode and code into the extras in the form WeChat sends them.
        resp.toBundle(extras);
        // The content URI and the sender package are passed both as extras and to a.a, whose
        // result fills CHECK_SUM.
        String content = "weixin://sendresp", from = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, from)
                .putExtra(ConstantsAPI.CHECK_SUM, a.a(content, Build.SDK_INT, from));
        // Building and setting up WXEntryActivity with this intent is how the answer arrives;
        // setup runs onCreate with it.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        // bindWx waits up to 3 s for the Tongdun fingerprint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
