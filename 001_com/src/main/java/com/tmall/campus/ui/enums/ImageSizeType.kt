/*
 * Three image size levels, declared from smallest to largest.
 */
package com.tmall.campus.ui.enums

enum class ImageSizeType{
    SMALL,
    MEDIUM,
    BIG
}
