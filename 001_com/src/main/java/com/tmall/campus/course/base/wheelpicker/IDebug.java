package com.tmall.campus.course.base.wheelpicker;

/**
 * 调试相关
 */

public interface IDebug {

    /**
     * 设置调试模式
     * @param enabled 是否开启调试
     */
    void setDebug(boolean enabled);
}
