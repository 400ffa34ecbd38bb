package com.android.base.util;

public interface Callback<T> {

    void onResult(T result);
}
