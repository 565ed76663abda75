/*
 * Pairs each flash state with the string value it carries.
 */
package com.tmall.campus.scancode

enum class FlashMode(val value: String) {
    /**
     * 打开闪光灯
     */
    TORCH_ON("torch"),

    /**
     * 关闭闪光灯
     */
    TORCH_OFF("off");
}
