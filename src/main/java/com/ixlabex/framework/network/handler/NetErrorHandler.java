/*
 * Maps an ApiException code to user feedback: silence for -1, toasts for network, parse and
 * offline errors, an OTHER_DEVICE_LOGIN event for HTTP 401, and the error's display message for
 * other codes.
 */
package com.ixlabex.framework.network.handler;

import com.android.base.helper.ToastHelper;
import com.android.base.net.exception.ApiException;
import com.android.base.net.exception.ExceptionParser;
import com.ixlabex.framework.utils.EventPoster;

import java.net.HttpURLConnection;

public class NetErrorHandler {
    /**
     * return true, 表明接管error的处理
     */
    public static boolean handleError(ApiException error) {
        int code = error.getCode();
        // code -1 is taken over without any prompt
        if (code == -1) {
            return true;
        }
        // UNKNOWN breaks out and returns true with no prompt; only the default branch returns
        // false, after showing its toast.
        switch (code) {
            case ExceptionParser.NETWORK_ERROR:
            case ExceptionParser.PARSE_ERROR:
                ToastHelper.show("网络错误，请稍后重试");
                return true;
            case ExceptionParser.NO_NETWORK:
                ToastHelper.show("当前网络不可用，请检查网络连接");
                return true;
            case ExceptionParser.UNKNOWN:
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                EventPoster.postEvent("OTHER_DEVICE_LOGIN");
                return true;
            default:
                ToastHelper.show(error.getDisplayMessage());
                return false;
        }
        return true;
    }
}
