// Stand-in for the DRouter library (not served by the registry): marks an activity with its route.
package com.didi.drouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Router {
    String scheme() default "";

    String host() default "";

    String path() default "";

    Class<?>[] interceptor() default {};

    int priority() default 0;
}
