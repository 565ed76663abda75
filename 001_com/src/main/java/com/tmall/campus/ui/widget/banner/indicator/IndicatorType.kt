/*
 * Names the two indicator shapes a banner can use: circular or rectangular.
 */
package com.tmall.campus.ui.widget.banner.indicator

enum class IndicatorType {

    //圆形指示器
    CIRCLE,
    //矩形指示器
    RECTANGLE

}
