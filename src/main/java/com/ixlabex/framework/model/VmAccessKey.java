/*
 * Body of the register and WeChat login responses, holding only the access key.
 */
package com.ixlabex.framework.model;

public class VmAccessKey extends BaseVm {
    public String accessKey;
}
