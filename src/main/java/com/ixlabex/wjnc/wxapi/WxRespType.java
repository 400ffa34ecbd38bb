/*
 * Kinds of WX response that a WxEvent can carry.
 */
package com.ixlabex.wjnc.wxapi;

public enum WxRespType {
    Login,
    Share,
    Subscribe,
}
