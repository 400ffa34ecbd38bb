// Stand-in for the push SDK's PushMessage: the message's JSON data.
package com.meltezo.pushsdk.core;

public class PushMessage {
    private final String data;

    PushMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
