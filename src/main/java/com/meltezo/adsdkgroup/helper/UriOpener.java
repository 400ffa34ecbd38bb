/*
 * Starts a view intent from the application context, which needs NEW_TASK; if no app handles the
 * uri, startActivity throws ActivityNotFoundException.
 */
package com.meltezo.adsdkgroup.helper;

import android.content.Intent;
import android.net.Uri;

import com.meltezo.adsdkgroup.AdSdkHolder;

public class UriOpener {
    /** Opens the uri in whatever app handles it (usually the browser). */
    public static void open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AdSdkHolder.getInstance().getContext().startActivity(intent);
    }
}
