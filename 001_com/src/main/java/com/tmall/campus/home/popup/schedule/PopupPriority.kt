/*
 * Gives each home popup kind a fixed integer rank, 100 through 500.
 */
package com.tmall.campus.home.popup.schedule

enum class PopupPriority(val value: Int) {
    SPLASH_DYNAMIC(100),
    GUIDE(200),
    NOTIFICATION(300),
    OPERATION_POPUP(400),
    SEAVIEW_BIG(500)
}
