/*
 * Base for API classes: builds full URLs by plain concatenation with the primary or secondary
 * host, and creates Retrofit service proxies through the shared ServiceCreator.
 */
package com.ixlabex.framework.network.api;

import com.android.base.net.HostConfig;
import com.android.base.net.ServiceCreator;

public class BaseApi {

    protected static String prependBaseUrl(String url) {
        return HostConfig.baseUrl() + url;
    }

    protected static String prependSecondaryUrl(String url) {
        return HostConfig.secondaryUrl() + url;
    }

    <T> T createService(Class<T> cls) {
        return ServiceCreator.getInstance().create(cls);
    }
}
