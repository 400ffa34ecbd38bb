/*
 * Gson target for every server answer. SdkLoaderAd.data hands on data only when code is 0.
 */
package com.meltezo.adsdkgroup.loader.convert;

/**
 * The ad server's envelope: code 0 is success.
 */
public class BaseResponse<T> {
    public int code;
    public String msg;
    public T data;
}
