package com.android.base.net;

import com.android.base.net.exception.ApiException;

import io.reactivex.functions.Function;

/**
 * Unwraps the envelope: the data on success (code 0), else an ApiException with the server's code
 * and message.
 */
public class ResponseMapper<T> implements Function<BaseResponse<T>, T> {

    @Override
    public T apply(BaseResponse<T> response) throws ApiException {
        if (response.code != 0) {
            throw new ApiException(response.code, response.message);
        }
        return response.data;
    }
}
