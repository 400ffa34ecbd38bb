package com.android.base.helper;

import android.content.Context;

import java.io.File;

public class StorageHelper {
    private final Context context;

    private StorageHelper(Context context) {
        this.context = context;
    }

    public static StorageHelper with(Context context) {
        return new StorageHelper(context);
    }

    /**
     * The app's external files dir (Android/data/&lt;package&gt;/files), or its internal files dir
     * when no external storage is mounted.
     */
    public File getRootDir() {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
