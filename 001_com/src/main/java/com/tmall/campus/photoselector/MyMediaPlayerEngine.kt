/*
 * Connects the picture selector to the custom video view: each request for a player creates a new
 * MyMediaPlayerView for the given context.
 */
package com.tmall.campus.photoselector

import android.content.Context
import android.view.View

import com.luck.picture.lib.engine.MediaPlayerEngine

class MyMediaPlayerEngine : MediaPlayerEngine() {
    override fun onCreateVideoPlayer(context: Context): View {
        return MyMediaPlayerView(context)
    }

}
