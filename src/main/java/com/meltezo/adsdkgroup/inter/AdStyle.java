package com.meltezo.adsdkgroup.inter;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Material styles: 101, 201 and 301 for the SDK's own API ads, 10003 for template ads.
 */
@IntDef({101, 201, 301, 10003})
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface AdStyle {
}
