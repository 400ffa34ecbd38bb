/*
 * Base of the model classes; toString renders every field as JSON through the shared Gson
 * instance.
 */
package com.ixlabex.framework.model;

import com.android.base.helper.GsonHelper;
import com.android.base.proguard.Keep;

public abstract class BaseVm implements Keep {
    /**
     * Page markers for subclasses: 0 for the first page, -1 for the end.
     */
    public static final int PAGE_FIRST = 0;
    public static final int PAGE_END = -1;

    @Override
    public String toString() {
        return GsonHelper.get().toJson(this);
    }
}
