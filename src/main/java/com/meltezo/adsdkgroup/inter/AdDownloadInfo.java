/*
 * Interface for an ad's download entry: it exposes package name, completion callback, state flags,
 * source and interval, and receives install notifications.
 */
package com.meltezo.adsdkgroup.inter;

import com.meltezo.adsdkgroup.utils.Callback;

/**
 * 用于包装 不同广告的 下载信息
 */

public interface AdDownloadInfo {
    String packageName();

    Callback downloadedCall();

    void onInstalled();

    boolean isDownloaded();

    boolean hasAward();

    int source();

    int interval();

    void setPackageName(String packageName);
}
