/*
 * Keeps one static channel string, empty until setChannel is called.
 */
package com.ixlabex.framework.utils;

public class ChannelHolder {
    private static String channel = "";

    public static void setChannel(String channel) {
        ChannelHolder.channel = channel;
    }

}
