/*
 * Maps each scan type to the string handed to the scan service by toBqcScanType. Lookup by value
 * uses TextUtils.equals, so a null input matches no constant.
 */
package com.tmall.campus.scancode;

import android.text.TextUtils;

public enum ScanType {
    // 普通码
    SCAN_MA("MA");

    private final String value;

    ScanType(String v) {
        value = v;
    }

    // 按值查找扫码类型，找不到时默认普通码
    public static ScanType getType(String v) {
        for (ScanType st : values()) {
            if (TextUtils.equals(st.value, v)) {
                return st;
            }
        }

        return SCAN_MA;
    }


    // 返回通用类型
    public String toBqcScanType() {
        return value;
    }
}
