/*
 * Runtime-visible marker for classes, carrying an integer version that is 1 unless set.
 */
package com.tmall.campus.webview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Version {
    int value() default 1;
}
