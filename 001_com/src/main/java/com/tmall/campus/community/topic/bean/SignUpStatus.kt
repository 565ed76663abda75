/*
 * Four sign-up states; reordering them changes each constant's ordinal value.
 */
package com.tmall.campus.community.topic.bean

enum class SignUpStatus{
    JOIN, PENDING, REJOIN, DONE
}
