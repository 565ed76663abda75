/*
 * Holds the floor template type strings, with a source-only marker annotation kept only in source
 * code.
 */
package com.alibaba.android.halo.monitor.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 模板类型
 */

public class FloorType  {
    public static final String DINAMICX = "dinamicx";
    public static final String NATIVE  = "native";

    @Retention(RetentionPolicy.SOURCE)
    public @interface FloorTypeDef {

    }


}
