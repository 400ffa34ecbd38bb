/*
 * Callbacks for each stage of the app download behind an ad: idle, start, progress, pause, finish,
 * install or failure.
 */
package com.meltezo.adsdkgroup.listener;

/**
 * Progress of the app download behind an ad.
 */
public interface DownloadListener {
    void onIdle();

    void onDownloadPaused();

    void onDownloading(long finished, long total);

    void onDownloadFinished();

    void onInstalled();

    void onDownLoadStart(String name, String address);

    void onDownloadFailed();
}
