/*
 * Drives the game's WXEntryActivity with answers sent the way WeChat sends them, and checks what
 * the game's JavaScript side is given. weChatSends packs a response into a bundle, adds the
 * OpenSDK token and sends it through MMessageActV2 to the app's own package. It returns the intent
 * that Robolectric recorded. answer starts that intent and requires the activity to finish while
 * handling it. The game is started before each test, so its bridge and Game.await can observe the
 * scripts the answers produce.
 */
package com.ixlabex.wjnc.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.cocos2dx.javascript.Game;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/** WeChat's answers reach the game through the manifest's WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void startGame() {
        // Runs before every test, so each answer is handled by a running game rather than one left
        // over from another test.
        Game.start();
    }

    /**
     * WeChat sends its answer to <package>.wxapi.WXEntryActivity through the OpenSDK's message channel; returns
     * the intent that starts it.
     */
    public static Intent weChatSends(Consumer<Bundle> message) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        message.accept(bundle);
        // The token pair is written after the response's own fields, so a response cannot
        // overwrite it with a key of the same name.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Targeting the app under test makes the channel start its own entry activity, which
        // answer then checks by class name.
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Asserting here fails at the send itself rather than later, where getNextStartedActivity
        // would hand back null.
        assertTrue(MMessageActV2.send(app, args));
        // Robolectric records started activities instead of launching them, and this takes the
        // intent the send just produced off that queue.
        return shadowOf(app).getNextStartedActivity();
    }

    private void answer(Consumer<Bundle> message) {
        Intent intent = weChatSends(message);
        // Confirms that the channel routed to the manifest's WXEntryActivity and not to some other
        // component.
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, and the activity must have called finish by the
        // time it returns.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void sharedAnswerGivesTheGameWxShareResult() {
        // A default SendMessageToWX.Resp has errCode 0, and the game receives it as the string
        // "0".
        answer(new SendMessageToWX.Resp()::toBundle);
        assertEquals("0", Game.await("wxShareResult"));
    }

    @Test
    public void subscribeAnswerGivesTheGameTheResponseAsJson() {
        SendMessageToWX.Resp cancel = new SendMessageToWX.Resp();
        // The cancelled share is answered first so that the last assertion can check it produced
        // no wxShareResult script at all.
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(cancel::toBundle);
        // WeChat answers a subscribe request with a message; the OpenSDK makes a SubscribeMessage.Resp of it.
        ShowMessageFromWX.Req shown = new ShowMessageFromWX.Req();
        shown.message = new WXMediaMessage();
        // Every query value is distinct, so the joined check below shows each one landed in its
        // own field of the response.
        shown.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage&ret=0&openid=o-42"
                + "&template_id=tmpl-1&scene=8888&action=confirm&reserved=hello";
        answer(shown::toBundle);

        // What the game received for onWxSubscribeMessage is parsed back as a
        // SubscribeMessage.Resp, which also checks that the JSON field names match that class.
        SubscribeMessage.Resp got = JSON.parseObject(Game.await("onWxSubscribeMessage"), SubscribeMessage.Resp.class);
        // Joining the five fields gives one assertion whose failure shows them all at once; scene
        // comes back as a number, hence String.valueOf.
        assertEquals("o-42 tmpl-1 8888 confirm hello", String.join(" ", got.openId, got.templateID,
                String.valueOf(got.scene), got.action, got.reserved));
        // The cancelled share (answered first) gave the game nothing.
        assertFalse(Cocos2dxJavascriptJavaBridge.scripts.toString().contains("wxShareResult("));
    }
}
