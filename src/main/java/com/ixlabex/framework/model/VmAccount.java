/*
 * Account data nested in VmUserData: amounts, profile, device details, invite code and access key,
 * all public fields filled from JSON by Gson.
 */
package com.ixlabex.framework.model;

public class VmAccount extends BaseVm {
    public long todayAmount;
    /**
     * 昨日算力
     */
    public long dec;
    /**
     * 累计算力
     */
    public long hashRate;
    public String photoUrl;
    public String nickName;
    public String userId;
    public String brand;
    public String mac;
    public String gps;
    public String appVersion;
    public String os;
    public String channel;
    public String osVersion;
    public String deviceId;
    public String oaid;
    public String inviteCode;
    public String accessKey;
    /**
     * goldAmount is an int while the other amounts are long.
     */
    public int goldAmount;
}
