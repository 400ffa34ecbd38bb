/*
 * Checks that the gamebase WXEntryActivity hands a WeChat SendAuth answer to each registered
 * handler in the order they were added, skips a null registration, and then finishes. The intent
 * is built with the wjnc test's weChatSends helper, so the answer travels the OpenSDK message
 * channel the way WeChat's does. Each handler records what it heard in a shared list, and the test
 * compares that list afterwards.
 */
package com.ixlabex.gamebase.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gamebase WXEntryActivity relays WeChat's answer to every handler added to it, then finishes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Each handler appends "name code" for a response or "name request" for a request, so the list
     * order shows the order in which the handlers were called.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void answerReachesEveryHandlerAroundANullOne() {
        WXEntryActivity.add(handler("first"));
        WXEntryActivity.add(null);
        WXEntryActivity.add(handler("second"));

        // WeChat's SendAuth answer, as WeChat sends it; the caller has it start this activity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-1";
        // The helper sends the response through the OpenSDK channel; setClass then points the
        // resulting intent at this package's WXEntryActivity, not the one the channel chose.
        Intent intent = com.ixlabex.wjnc.wxapi.WXEntryActivityTest.weChatSends(resp::toBundle)
                .setClass(RuntimeEnvironment.getApplication(), WXEntryActivity.class);

        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
        assertEquals(Arrays.asList("first code-1", "second code-1"), heard);
        assertFalse(WXEntryActivity.remove(null));
        // Handlers are registered through static methods, so they outlive this test; removeAll
        // drops them so later tests do not hear answers meant for these.
        WXEntryActivity.removeAll();
    }

    private IWXAPIEventHandler handler(String name) {
        return new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                heard.add(name + " request");
            }

            @Override
            public void onResp(BaseResp resp) {
                // The cast assumes only SendAuth responses arrive; any other response type would
                // throw ClassCastException and fail the test.
                heard.add(name + " " + ((SendAuth.Resp) resp).code);
            }
        };
    }
}
