/*
 * Exposes one yes/no check that decides whether a popup may be shown.
 */
package com.tmall.campus.home.popup

interface IPopupSwitcher {

    /**
     * 是否允许弹窗
     *
     */
    fun isPopupEnable(): Boolean

}
