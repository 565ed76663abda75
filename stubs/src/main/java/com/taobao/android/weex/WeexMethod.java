// Stand-in for the Weex 2 page renderer: marks a module method callable from pages.
package com.taobao.android.weex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WeexMethod {
    boolean uiThread() default false;
}
