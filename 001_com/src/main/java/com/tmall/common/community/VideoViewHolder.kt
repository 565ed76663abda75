package com.tmall.common.community

/**
 * VideoViewHolder 接口 - 用于统一访问视频视图
 */
interface VideoViewHolder {
    /**
     * 获取视频播放器视图
     * @return FindPartnerView 视频播放器，如果不是视频类型则返回 null
     */
    fun getVideoView(): FindPartnerView?
}
