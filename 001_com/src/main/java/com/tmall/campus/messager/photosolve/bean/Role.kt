/*
 * Chat roles, each carrying the string value it is exchanged as.
 */
package com.tmall.campus.messager.photosolve.bean

enum class Role(val value: String) {
    USER("user"),
    ASSISTANT("assistant"),
    EMPTY("")
}
