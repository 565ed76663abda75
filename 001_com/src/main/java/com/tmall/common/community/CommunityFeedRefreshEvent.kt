package com.tmall.common.community

/**
 * 通知社区 feed 刷新数据的事件。
 */
class CommunityFeedRefreshEvent
