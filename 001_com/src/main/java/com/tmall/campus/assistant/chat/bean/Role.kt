/*
 * Chat roles, each carrying the string value used for it.
 */
package com.tmall.campus.assistant.chat.bean

enum class Role(val value: String) {
    USER("user"),
    ASSISTANT("assistant"),
    EMPTY("")
}
