/*
 * Kinds of post the publish flow distinguishes; the constants carry no data.
 */
package com.tmall.campus.community.post

enum class PublishType(){
    CUSTOM_POST,
    SYSTEM_POST,
    AI_POST,
    SECOND_HAND_TRADE
}
