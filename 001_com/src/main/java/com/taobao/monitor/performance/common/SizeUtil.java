/*
 * Formats a byte count as a short size with a unit suffix. The result is appended to the given
 * builder, or to a new one, and the builder's entire content is returned.
 */
package com.taobao.monitor.performance.common;

import android.annotation.SuppressLint;

public class SizeUtil {
    /**
     * 把sizeValue的值变换成单位
     */
    @SuppressLint("DefaultLocale")
    public static String sizeValueToString(long sizeValue, StringBuilder output) {
        String unit = "";
        float value = sizeValue;
        output = output == null ? new StringBuilder(32) : output;

        // Each step divides by 1024 once the value exceeds 1000. For example, 1,500,000 becomes
        // about 1464.8 KB and then about 1.43 MB. Values up to 1000 keep no unit.
        if (value > 1000.00f) {
            value = value / 1024.0f;
            unit = "KB";
        }
        if (value > 1000.00f) {
            value = value / 1024.0f;
            unit = "MB";
        }
        if (value > 1000.00f) {
            value = value / 1024.0f;
            unit = "GB";
        }
        if (value > 1000.00f) {
            value = value / 1024.0f;
            unit = "TB";
        }
        if (value > 1000.00f) {
            value = value / 1024.0f;
            unit = "PB";
        }
        // Precision drops as the value grows, using the default locale's format. For example, 1001
        // bytes prints "0.98KB", 1.43 MB prints "1.4MB", and 512 prints "512".
        if (value < 1.00f) {
            output.append(String.format("%.2f", value));
        } else if (value < 10.0f) {
            output.append(String.format("%.1f", value));
        } else if (value < 100.0f) {
            output.append(String.format("%.0f", value));
        } else {
            output.append(String.format("%.0f", value));
        }
        output.append(unit);
        return output.toString();
    }
}
