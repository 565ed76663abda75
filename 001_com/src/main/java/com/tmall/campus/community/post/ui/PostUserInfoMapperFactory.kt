/*
 * A function object that builds a new PostUserInfoMapper on every call.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.community.post.bean.PostUserInfoMapper

internal object PostUserInfoMapperFactory : () -> PostUserInfoMapper {
    override fun invoke(): PostUserInfoMapper {
        return PostUserInfoMapper()
    }
}
