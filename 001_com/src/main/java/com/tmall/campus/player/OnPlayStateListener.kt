package com.tmall.campus.player

import com.luck.picture.lib.interfaces.OnPlayerListener

//播放器状态监听
interface OnPlayStateListener :OnPlayerListener{

    //播放器播放状态变化回调
    fun isPlayChanged(isPlaying: Boolean)

    /**
     * Called when the first frame is rendered.
     *
     */
    fun onRenderedFirstFrame()

}
