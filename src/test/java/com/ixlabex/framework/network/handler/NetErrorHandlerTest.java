package com.ixlabex.framework.network.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.base.net.HostConfig;
import com.ixlabex.framework.application.App;
import com.ixlabex.framework.model.VmAccessKey;
import com.ixlabex.framework.model.VmUserData;
import com.ixlabex.framework.network.api.UserApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.cocos2dx.javascript.Game;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The server's error codes reach NetErrorHandler's branch for them through BaseObserver. */
@RunWith(RobolectricTestRunner.class)
public class NetErrorHandlerTest {
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        RxJavaPlugins.reset();
    }

    @Test
    public void serverErrorsReachTheirBranch() {
        StandInServer.start(HostConfig.baseUrl());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        EventBus.getDefault().register(this);

        // An access key the server does not know: 401, signed in on another device, no toast.
        App.user().setAccessKey("unknown-" + System.nanoTime());
        UserApi.getInstance().fetchUserMessage().subscribe(new BaseObserver<VmUserData>(null) {
            @Override
            public void onResult(VmUserData result) {
                throw new AssertionError("no user for an unknown key");
            }
        });
        Game.idle();
        assertEquals("[OTHER_DEVICE_LOGIN]", events.toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Any other code: the server's message is toasted.
        UserApi.getInstance().loginByWechat("").subscribe(new BaseObserver<VmAccessKey>(null) {
            @Override
            public void onResult(VmAccessKey result) {
                throw new AssertionError("no login without a code");
            }
        });
        Game.idle();
        assertEquals("authCode is required", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.size());
    }
}
