/*
 * Tells whether a vote post is viewed from a popup or from the feeds.
 */
package com.tmall.campus.community.topic.bean

enum class VotePostViewSource{
    POPUP, FEEDS
}
