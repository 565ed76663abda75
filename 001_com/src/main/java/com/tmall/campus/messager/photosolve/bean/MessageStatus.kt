/*
 * Enumerates three message states, with no data or behaviour attached.
 */
package com.tmall.campus.messager.photosolve.bean

enum class MessageStatus {
    THINKING, DONE, FAIL
}
