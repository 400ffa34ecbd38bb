/*
 * A singleton map of shared objects keyed by string. put and register both overwrite whatever the
 * key held, and get returns null for a key never set, so callers cast the result and check it for
 * null.
 */
package com.meltezo.adsdkgroup.helper;

import com.meltezo.adsdkgroup.listener.ReadTaskCallListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide key → value map shared by the SDK's screens and the game shell: flags such as
 * "inDownLoadTask" and "isHide", the running "AppActivateService" and the "readTaskCall" listener.
 * Used from the main thread.
 */
public class CallbackRegistry {
    private static final CallbackRegistry INSTANCE = new CallbackRegistry();
    /**
     * Not synchronised; a null value is stored like any other.
     */
    private final Map<String, Object> values = new HashMap<>();

    public static CallbackRegistry getInstance() {
        return INSTANCE;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void register(String key, ReadTaskCallListener listener) {
        values.put(key, listener);
    }
}
