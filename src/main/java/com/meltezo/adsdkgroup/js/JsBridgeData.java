/*
 * Collects string fields into a data object and wraps them, together with the handler name, into
 * one JSON string for the page's bridge.
 */
package com.meltezo.adsdkgroup.js;

import org.json.JSONException;
import org.json.JSONObject;

/** A message to the page's JS bridge: {"handlerName": ..., "data": {...}}. */
public class JsBridgeData {
    private final String handlerName;
    private final JSONObject data = new JSONObject();

    public JsBridgeData(String handlerName) {
        this.handlerName = handlerName;
    }

    public JsBridgeData put(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked, so put can be chained without try
            // blocks.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public String toJson() {
        try {
            // data is nested as an object rather than a string, and the wrapper is built anew on
            // each call.
            return new JSONObject().put("handlerName", handlerName).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
