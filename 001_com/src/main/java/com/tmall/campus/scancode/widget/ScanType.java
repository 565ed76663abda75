/*
 * Maps a scan type string to the enum; only "MA" exists, and both lookup and conversion fall back
 * to it.
 */
package com.tmall.campus.scancode.widget;

import android.text.TextUtils;

public enum ScanType {
    SCAN_MA("MA"),
    ;

    private final String value;

    ScanType(String value) {
        this.value = value;
    }

    public static ScanType getType(String value) {
        for (ScanType type : ScanType.values()) {
            // TextUtils.equals accepts null, so a null or unknown value returns SCAN_MA.
            if (TextUtils.equals(type.value, value)) {
                return type;
            }
        }
        return SCAN_MA;
    }

    public String toBqcScanType() {
        switch (this) {
            case SCAN_MA:
                return "MA";
        }
        return SCAN_MA.value;
    }

}
