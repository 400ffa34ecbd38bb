package com.android.base.net.exception;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns any failure of a request into an ApiException. Codes as NetErrorHandler reads them:
 * 1000 unknown (silent), 1001 network error or timeout, 1002 no network, 1003 unreadable
 * response; an HTTP error keeps its status (401: signed in on another device); an ApiException
 * (the server's code) passes through.
 */
public class ExceptionParser {
    public static final int UNKNOWN = 1000;
    public static final int NETWORK_ERROR = 1001;
    public static final int NO_NETWORK = 1002;
    public static final int PARSE_ERROR = 1003;

    public static ApiException parse(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof HttpException) {
            return new ApiException(((HttpException) e).code(), e.getMessage(), e);
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new ApiException(NO_NETWORK, e.getMessage(), e);
        }
        // Gson reports bad JSON as JsonParseException, or as MalformedJsonException (an IOException).
        if (e instanceof JsonParseException || e instanceof MalformedJsonException) {
            return new ApiException(PARSE_ERROR, e.getMessage(), e);
        }
        if (e instanceof IOException) {
            return new ApiException(NETWORK_ERROR, e.getMessage(), e);
        }
        return new ApiException(UNKNOWN, e.getMessage(), e);
    }
}
