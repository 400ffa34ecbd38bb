package com.android.base.net.exception;

/**
 * A failed request: the server's code and message, or a local code from ExceptionParser.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The message to show the user.
     */
    public String getDisplayMessage() {
        return getMessage();
    }
}
