package com.android.base.proguard;

/**
 * Marker for classes whose members ProGuard keeps (models read by Gson and fastjson).
 */
public interface Keep {
}
