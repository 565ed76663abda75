/*
 * String keys naming a module and its event points, such as page enter and leave, color parsing
 * and instance-state save and restore.
 */
package com.tmall.campus.ui

internal object Constants {

    const val MODULE = "page"

    const val MODULE_UI = "ui"

    const val POINT_ENTER = "enter"

    const val POINT_EXIT = "leave"

    const val POINT_PARSE_COLOR = "parse color"

    const val POINT_SAVE_INSTANCE_STATE = "saveState"

    const val POINT_RESTORE_INSTANCE_STATE = "restoreState"

    // 定义公共前缀常量
    const val UT_INDEX_PREFIX = "tmindex"

}
