/*
 * Actions a long-pressed chat message can offer: copy and recall.
 */
package com.tmall.campus.messager.chat

enum class MessageOp {
    Copy,
    Recall
}
