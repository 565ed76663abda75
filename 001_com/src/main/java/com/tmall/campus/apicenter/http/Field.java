/*
 * Names the request data key for a parameter; the value must be non-empty, or parsing throws
 * IllegalArgumentException.
 */
package com.tmall.campus.apicenter.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Field {
    String value();
    boolean encoded() default false;
}
