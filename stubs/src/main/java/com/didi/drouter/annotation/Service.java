// Stand-in for the DRouter library: marks a class as the implementation of service interfaces.
package com.didi.drouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
    Class<?>[] function() default {};

    String[] alias() default {};

    int priority() default 0;

    int cache() default 0;
}
