/*
 * Two topic kinds: a post with a vote, and a normal one.
 */
package com.tmall.campus.ui.bean

enum class TopicType {
    POST_VOTE,
    NORMAL,
}
