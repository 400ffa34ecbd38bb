/*
 * Push payload parsed by Gson from a pass-through message and turned back into JSON for the
 * notification intent.
 */
package com.ixlabex.framework.push;

import com.android.base.proguard.Keep;

import java.io.Serializable;

public class PushMsg implements Keep, Serializable {
    public String id;
    public String pushID;
    public String type;
    public String title;
    public String content;
    public String article_id;
    public String url;
    public String timestamp;
}
