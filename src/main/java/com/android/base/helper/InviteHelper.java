package com.android.base.helper;

public class InviteHelper {

    /**
     * The invite code kept in the preferences under "inviteCode"; "" when there is none.
     */
    public static String getInviteCode() {
        return Pref.getString("inviteCode", "");
    }
}
