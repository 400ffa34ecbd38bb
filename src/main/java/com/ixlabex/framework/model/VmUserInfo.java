package com.ixlabex.framework.model;

import com.android.base.helper.GsonHelper;
import com.android.base.helper.Pref;

/**
 * Profile flags and fields, read as plain public members.
 * It is also the current user's session (App.user()): save() keeps it as JSON in Pref and load() reads it back.
 */
public class VmUserInfo extends BaseVm {
    private static final String PREF_KEY = "USER_INFO";

    public String photoUrl;
    public String mobile;
    public String nickName;
    public long createTime;
    public boolean isAnonymous;
    public boolean isRestricted;
    public String userId = "";
    public String accessKey;
    // WeChat auth code of the login in progress; the key that follows it is not anonymous.
    private transient String code;

    public static VmUserInfo load() {
        VmUserInfo user = GsonHelper.get().fromJson(Pref.getString(PREF_KEY, ""), VmUserInfo.class);
        return user != null ? user : new VmUserInfo();
    }

    public void save() {
        Pref.edit().putString(PREF_KEY, GsonHelper.get().toJson(this)).apply();
    }

    public String getAccessKey() {
        return accessKey;
    }

    // The ad SDK knows the user by the access key.
    public String getUserKey() {
        return accessKey;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public VmUserInfo setCode(String code) {
        this.code = code;
        return this;
    }

    // A key set right after setCode comes from the WeChat login; a key set alone comes from the
    // anonymous register.
    public VmUserInfo setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        isAnonymous = code == null;
        code = null;
        return this;
    }

    public VmUserInfo setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public VmUserInfo setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
        return this;
    }

    public VmUserInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
