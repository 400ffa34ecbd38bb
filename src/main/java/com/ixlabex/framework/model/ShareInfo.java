/*
 * Share settings read as public fields: link, QR image, background, user name, id and avatar, plus
 * Xy strings holding coordinates for nickname, avatar and user id.
 */
package com.ixlabex.framework.model;

/**
 * desc：分享的相关配置数据
 */
public class ShareInfo extends BaseVm {

    /**
     * 分享的H5 url
     */
    public String shareH5;

    /**
     * 二维码图片
     */
    public String shareQrCode;

    /**
     * 分享页面背景图片
     */
    public int bgImage;

    /**
     * 用户昵称坐标
     */
    public String nickNameXy;

    /**
     * 用户头像坐标
     */
    public String avatarXy;

    /**
     * 用户昵称
     */
    public String nickName;

    /**
     * 用户id
     */
    public String userId;

    public String yqmStrXy;

    /**
     * 用户id坐标
     */
    public String userIdXy;

    /**
     * 用户头像
     */
    public String userHeadImg;
}
