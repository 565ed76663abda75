/*
 * Drives one video page of the media preview. The cover stays visible until the play button is
 * tapped. The first startPlay sets up the player and sets isPlayed, and later taps toggle between
 * pause and resume. While the video plays, progressTicker on the main handler copies position and
 * duration into the seek bar every 500 ms, and the user's drags seek the player. Completion,
 * pause, detach and release all stop the ticker; release also clears isPlayed, so the next tap
 * starts from the beginning.
 */
package com.tmall.campus.photoselector.previewphoto

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import com.luck.picture.lib.adapter.holder.BasePreviewHolder
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.photoselector.MyMediaPlayerView
import com.tmall.campus.photoselector.R

/**
 * Video page of the preview: the cover with a play button, the app's player view (which sends the
 * user's cookie for remote videos) and a seek bar whose drags are reported to the listener.
 */
class CustomPreviewVideoHolder(itemView: View) : BasePreviewHolder(itemView) {

    interface OnSeekBarStateListener {
        fun onSeekStart()
        fun onSeekEnd()
    }

    lateinit var ivPlayButton: ImageView
    private var progress: ProgressBar? = null
    private var seekBar: SeekBar? = null
    private var playerView: MyMediaPlayerView? = null
    private var seekBarStateListener: OnSeekBarStateListener? = null
    private var progressHidden = false
    private var isPlayed = false
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself every 500 ms while a player exists, but updates the bar only while playing.
     * It stops rescheduling when the player is gone or throws IllegalStateException.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            val player = playerView?.mediaPlayer ?: return
            try {
                if (player.isPlaying) {
                    seekBar?.max = player.duration
                    seekBar?.progress = player.currentPosition
                }
            } catch (e: IllegalStateException) {
                return
            }
            handler.postDelayed(this, 500)
        }
    }

    fun setOnSeekBarStateListener(listener: OnSeekBarStateListener?) {
        seekBarStateListener = listener
    }

    /** Hides the seek bar while the details are shown. */
    fun setProgressHidden(hidden: Boolean) {
        progressHidden = hidden
        // The bar shows only once playback has begun and while it is not hidden. The hidden flag
        // is kept so the prepared callback can apply it again.
        seekBar?.visibility = if (hidden || !isPlayed) View.GONE else View.VISIBLE
    }

    override fun findViews(itemView: View) {
        ivPlayButton = itemView.findViewById(R.id.iv_play_video)
        progress = itemView.findViewById(R.id.progress)
        seekBar = itemView.findViewById(R.id.video_seek_bar)
        playerView = itemView.findViewById(R.id.video_player)
        ivPlayButton.setOnClickListener { startPlay() }
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, value: Int, fromUser: Boolean) {
                // Only user drags seek the player; progress set by the ticker arrives with
                // fromUser false.
                if (fromUser) playerView?.mediaPlayer?.seekTo(value)
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
                seekBarStateListener?.onSeekStart()
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                seekBarStateListener?.onSeekEnd()
            }
        })
    }

    override fun loadImage(media: LocalMedia, maxWidth: Int, maxHeight: Int) {
        selectorConfig.imageEngine?.loadImage(itemView.context, coverImageView, media.availablePath, maxWidth, maxHeight)
    }

    override fun onClickBackPressed() {
        // A tap on the cover or anywhere on the page asks the preview to go back.
        coverImageView.setOnViewTapListener { _, _, _ -> mPreviewEventListener?.onBackPressed() }
        itemView.setOnClickListener { mPreviewEventListener?.onBackPressed() }
    }

    override fun onLongPressDownload(media: LocalMedia) {
        coverImageView.setOnLongClickListener {
            mPreviewEventListener?.onLongPressDownload(media)
            // Returning false leaves the long click unconsumed after the download callback runs.
            false
        }
    }

    /**
     * A player in an invalid state counts as not playing.
     */
    override fun isPlaying(): Boolean = try {
        playerView?.mediaPlayer?.isPlaying == true
    } catch (e: IllegalStateException) {
        false
    }

    fun startPlay() {
        val player = playerView ?: return
        val path = media?.availablePath ?: return
        // Once the player is set up, a second tap toggles playback instead of preparing the player
        // again.
        if (isPlayed) {
            resumePausePlay()
            return
        }
        isPlayed = true
        ivPlayButton.visibility = View.GONE
        progress?.visibility = View.VISIBLE
        player.visibility = View.VISIBLE
        player.initMediaPlayer()
        // Once the video is prepared, the spinner and cover give way to it. The bar's visibility
        // is recomputed now that isPlayed is true, and the ticker starts.
        player.mediaPlayer.setOnPreparedListener { mp: MediaPlayer ->
            progress?.visibility = View.GONE
            coverImageView.visibility = View.GONE
            setProgressHidden(progressHidden)
            mp.start()
            handler.post(progressTicker)
        }
        player.mediaPlayer.setOnCompletionListener {
            // At the end the play button returns. isPlayed stays true, so the next tap goes
            // through resumePausePlay.
            ivPlayButton.visibility = View.VISIBLE
            handler.removeCallbacks(progressTicker)
        }
        player.start(path)
    }

    override fun resumePausePlay() {
        val mp = playerView?.mediaPlayer ?: return
        if (isPlaying()) {
            onPause()
        } else {
            mp.start()
            ivPlayButton.visibility = View.GONE
            handler.post(progressTicker)
        }
    }

    fun onPause() {
        val mp = playerView?.mediaPlayer ?: return
        try {
            // If the player throws here, the method returns before the play button or the ticker
            // is touched.
            if (mp.isPlaying) mp.pause()
        } catch (e: IllegalStateException) {
            return
        }
        ivPlayButton.visibility = View.VISIBLE
        handler.removeCallbacks(progressTicker)
    }

    override fun onViewDetachedFromWindow() {
        // Leaving the window pauses the player rather than releasing it.
        onPause()
    }

    override fun release() {
        handler.removeCallbacks(progressTicker)
        playerView?.release()
        // Cleared so the next startPlay sets up the player again.
        isPlayed = false
    }
}
