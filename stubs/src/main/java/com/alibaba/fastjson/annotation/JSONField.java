// Stand-in for the fastjson library: field naming and (de)serialization switches, read by the
// gson-backed JSON stand-in.
package com.alibaba.fastjson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface JSONField {
    String name() default "";

    boolean serialize() default true;

    boolean deserialize() default true;

    String format() default "";

    String[] alternateNames() default {};

    int ordinal() default 0;
}
