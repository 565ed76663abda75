package com.tmall.campus.home.popup.schedule

/**
 * 抽象：弹窗来源（闪屏、通知、权限 ...）
 */
interface IPopupSource {
    val priority: PopupPriority

    /**
     * 你展示自己的弹窗或引导，展示结束时必须调用一次onFinish
     */
    fun show(onFinish: () -> Unit)
}
