package com.tmall.campus.ui.bean

/**
 * 视频发布
 */

class VideoReleaseEvent
