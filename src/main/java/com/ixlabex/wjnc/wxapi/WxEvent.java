/*
 * Event posted for a WX response. It holds its kind, the SDK errCode and a string payload whose
 * content depends on the kind, all read through getters.
 */
package com.ixlabex.wjnc.wxapi;

public class WxEvent {

    private WxRespType type;
    private int errCode;
    private String data;

    /**
     * Leaves type and data null and errCode at 0.
     */
    public WxEvent() {}

    public WxEvent(WxRespType type, int errCode, String data) {
        this.type = type;
        this.errCode = errCode;
        this.data = data;
    }

    public WxRespType getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public int getErrCode() {
        return errCode;
    }
}
