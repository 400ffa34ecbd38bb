package com.android.base.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a request's query parameters.
 */
public class Params {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, Object> params = new HashMap<>();

        public Builder put(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            return params;
        }
    }
}
