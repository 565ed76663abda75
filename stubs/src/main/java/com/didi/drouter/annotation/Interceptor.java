// Stand-in for the DRouter library: marks a route interceptor (global ones run for every route).
package com.didi.drouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Interceptor {
    String name() default "";

    int priority() default 0;

    boolean global() default false;

    int cache() default 0;
}
