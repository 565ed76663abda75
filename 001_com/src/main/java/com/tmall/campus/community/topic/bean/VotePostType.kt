/*
 * Four post categories; any exhaustive when expression over this type needs a branch per constant.
 */
package com.tmall.campus.community.topic.bean

enum class VotePostType{
    VOTE, DISCUSS, SEARCH, RANK
}
