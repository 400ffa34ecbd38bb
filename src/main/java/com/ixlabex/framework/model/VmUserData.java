/*
 * Body of the user message call, nesting the account data under userData.
 */
package com.ixlabex.framework.model;

public class VmUserData extends BaseVm {
    //用户资料
    public VmAccount userData;
}
