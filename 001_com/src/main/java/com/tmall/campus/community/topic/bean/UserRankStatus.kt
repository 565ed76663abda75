/*
 * A user's standing in a vote ranking, before and after voting ends.
 */
package com.tmall.campus.community.topic.bean

enum class UserRankStatus{
    NOT_PARTICIPATED,
    VOTE_ACTIVE_PARTICIPATING,
    VOTE_ENDED_ON_LIST,
    VOTE_ENDED_NOT_ON_LIST,
}
