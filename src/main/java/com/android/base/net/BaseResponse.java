package com.android.base.net;

/**
 * The backend's envelope {"code":..,"message":..,"data":..}; code 0 is success.
 */
public class BaseResponse<T> {
    public int code;
    public String message;
    public T data;
}
