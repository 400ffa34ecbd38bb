/*
 * Result of one asynchronous ad load: the ready ad, or a failure message.
 */
package com.meltezo.adsdkgroup.listener;

public interface AdLoadCallback<T> {
    void onAdLoad(T ad);

    void onAdFail(String msg);
}
