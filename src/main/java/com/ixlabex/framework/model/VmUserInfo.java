package com.ixlabex.framework.model;

/**
 * Profile flags and fields, read as plain public members.
 */
public class VmUserInfo extends BaseVm {
    public String photoUrl;
    public String mobile;
    public String nickName;
    public long createTime;
    public boolean isAnonymous;
    public boolean isRestricted;
}
