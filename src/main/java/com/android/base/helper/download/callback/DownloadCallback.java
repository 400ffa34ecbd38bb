package com.android.base.helper.download.callback;

import java.io.File;

/**
 * Progress of one download. Called on the download's background thread (a bad URL fails at once
 * on the caller's thread).
 */
public interface DownloadCallback {

    void onReady(long totalLength);

    void onLoading(long current, long total);

    void onSuccess(File saveFile);

    void onFailure(String message);
}
