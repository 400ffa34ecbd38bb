/*
 * Posts a plain String event code to the default EventBus subscribers.
 */
package com.ixlabex.framework.utils;

import org.greenrobot.eventbus.EventBus;

public class EventPoster {

    public static void postEvent(String eventCode) {
        EventBus.getDefault().post(eventCode);
    }
}
