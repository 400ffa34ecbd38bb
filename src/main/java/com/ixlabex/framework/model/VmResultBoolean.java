/*
 * Model with one boolean field, result, for responses that carry only a flag.
 */
package com.ixlabex.framework.model;

public class VmResultBoolean extends BaseVm {
    public boolean result;
}
