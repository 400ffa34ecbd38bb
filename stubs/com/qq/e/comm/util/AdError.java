// Stand-in for GDT's (Tencent ads) com.qq.e.comm.util.AdError.
package com.qq.e.comm.util;

/**
 * Unlike GDT's AdError, which offers getErrorCode and getErrorMsg, this stub exposes its code and
 * message only through toString.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "AdError{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
