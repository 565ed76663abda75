/*
 * The usage contexts for which PermissionManager supplies scene-specific explanation text.
 */
package com.tmall.campus.permission

enum class PermissionScene {
    CHAT_SEND_IMAGE,
    MODIFY_AVATAR,
    IMPORT_COURSE_SCAN,
    COURSE_REMINDER,
    ;
}
