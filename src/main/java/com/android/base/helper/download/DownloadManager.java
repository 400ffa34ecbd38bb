package com.android.base.helper.download;

import com.android.base.application.BaseApp;
import com.android.base.helper.StorageHelper;
import com.android.base.helper.download.callback.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL in the background into the "download" folder of StorageHelper's root dir, named
 * by the URL's last path segment.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final OkHttpClient client = new OkHttpClient();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(String url, final DownloadCallback callback) {
        final HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onFailure("bad url: " + url);
            return;
        }
        client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        callback.onFailure("HTTP " + response.code());
                        return;
                    }
                    File file = new File(saveDir(), fileName(httpUrl));
                    long total = body.contentLength();
                    callback.onReady(total);
                    long current = 0;
                    long percent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            // Progress is told once per whole percent, when the length is known.
                            if (total > 0 && current * 100 / total != percent) {
                                percent = current * 100 / total;
                                callback.onLoading(current, total);
                            }
                        }
                    }
                    callback.onSuccess(file);
                } catch (IOException e) {
                    callback.onFailure(String.valueOf(e));
                }
            }
        });
    }

    private static File saveDir() {
        File dir = new File(StorageHelper.with(BaseApp.instance()).getRootDir(), "download");
        dir.mkdirs();
        return dir;
    }

    private static String fileName(HttpUrl url) {
        List<String> segments = url.pathSegments();
        return segments.get(segments.size() - 1);
    }
}
