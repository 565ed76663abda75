/*
 * Shows a post's voice clip as a tappable pill whose width follows the clip length and whose icon
 * switches between a static wave and a PAG animation. A tap toggles playback on the shared
 * MediaPlayer instance. The playing flag and the visuals change only in that player's callbacks
 * and in stopPlayback, never in startPlayback itself. audioMediaInfo must be set before a tap for
 * anything to play. Detaching the view or hiding its window stops playback, but only when this
 * view's flag says it is playing.
 */
package com.tmall.common.community

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.FixedPAGView

/**
 * 发现-内容详情语音
 */
class PostAudioView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    companion object {
        const val PAG_AUDIO_PLAY_PATH = "assets://pag/post_audio_play.pag"
        const val TAG = "PostAudioView"
    }

    private lateinit var tvTime: TextView

    private lateinit var pagPlay: FixedPAGView
    private lateinit var ivAudioWave: ImageView

    // 音频相关数据
    var audioMediaInfo: PostInfo.AudioMediaInfo? = null
    /**
     * True from a start or resume callback until the next pause, completion, error or stop;
     * togglePlayback reads it to choose between stopping and starting.
     */
    private var isAudioPlaying = false

    // 播放点击事件（用于通知外部播放点击）
    private var onPlayClickListener: (() -> Unit)? = null

    private var currentLength = AudioLength.MEDIUM

    init {
        initView(context)
        setupClickListener()
    }

    fun setOnPlayClickListener(listener: (() -> Unit)?) {
        onPlayClickListener = listener
    }

    /**
     * Inflates the layout into this view and binds the lateinit children, so it must run before
     * any other method touches them; calling it again would attach a second copy of the layout.
     */
    fun initView(context: Context) {
        setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_fff1f3_corner_8)
        setPadding(
            Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_8).toInt(),
            0,
            Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_8).toInt(),
            0
        )
        LayoutInflater.from(context).inflate(R.layout.view_post_audio, this, true)

        // 初始化视图组件
        tvTime = findViewById(R.id.tv_audio_time)
        pagPlay = findViewById(R.id.pag_audio_play)
        ivAudioWave = findViewById(R.id.iv_audio_wave)

        pagPlay.setPath(PAG_AUDIO_PLAY_PATH)
        pagPlay.setRepeatCount(0)
    }

    fun setupClickListener() {
        // The toggle is issued before the outside listener is told about the click.
        setOnThrottleClickListener {
            togglePlayback()
            // 通知外部播放点击
            onPlayClickListener?.invoke()
        }

    }

    /** 获取全局唯一的播放器实例并设置播放监听 */
    private fun getMediaPlayer(): MediaPlayer {
        // The listener is set on every play request, so while this view's audio plays the shared
        // player's callbacks update this view's state.
        val mediaPlayer = MediaPlayer.getInstance()
        mediaPlayer.setPlaybackListener(object : MediaPlayer.PlaybackListener {
            override fun onPlaybackStart() {
                showPlayingState()
            }

            override fun onPlaybackPause() {
                showIdleState()
            }

            override fun onPlaybackResume() {
                showPlayingState()
            }

            override fun onPlaybackComplete() {
                showIdleState()
            }

            override fun onPlaybackError(error: String) {
                showIdleState()
            }
        })
        return mediaPlayer
    }


    private fun setLength(length: AudioLength) {
        currentLength = length

        val width = when (length) {
            AudioLength.SHORT -> Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_150)
            AudioLength.MEDIUM -> Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_200)
            AudioLength.LONG -> Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_250)
        }

        // Builds fresh FrameLayout params that keep only the current height, so layoutParams must
        // already exist, and margins or gravity in the old params are dropped.
        setLayoutParams(LayoutParams(width.toInt(), layoutParams.height))
    }


    /* 仅显示时间 */
    fun setTimeOnly(time: Int) {
        tvTime.text = "${time}s"
    }


    /* 显示时间和宽度 */
    fun setTimeText(time: Int) {
        tvTime.text = "${time}s"
        // 根据时间设置音频长度
        when {
            // Example: 8 gives SHORT (dp_150), 20 gives MEDIUM (dp_200) and 45 gives LONG; any
            // value outside 0..30, negatives included, also lands in LONG.
            time in 0..10 -> setLength(AudioLength.SHORT)

            time in 11..30 -> setLength(AudioLength.MEDIUM)

            else -> setLength(AudioLength.LONG)

        }
    }

    /**
     * 切换播放/暂停状态
     */
    fun togglePlayback() {
        if (isAudioPlaying) {
            stopPlayback()
        } else {
            startPlayback()
        }
    }

    /**
     * 开始播放音频
     */
    fun startPlayback() {
        // With no media info or no URL nothing is played and no state changes, so the view stays
        // idle.
        audioMediaInfo?.audioUrl?.let { audioUrl ->
            getMediaPlayer().playAudio(audioUrl)
        }
    }

    /**
     * 停止播放音频
     */
    fun stopPlayback() {
        // Stops the shared player even if another view started the current audio; detaching or
        // hiding calls this only on the instance whose audio is playing.
        MediaPlayer.getInstance().stop()
        // Resets the UI directly rather than waiting for a callback, so the flag is cleared even
        // if the player reports nothing.
        showIdleState()
    }

    fun showIdleState() {
        isAudioPlaying = false
        ivAudioWave.visible()
        pagPlay.stopAndReset()
        pagPlay.gone()
    }

    fun showPlayingState() {
        isAudioPlaying = true
        ivAudioWave.gone()
        pagPlay.visible()
        pagPlay.safePlay()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 在View分离时停止播放
        if (isAudioPlaying) stopPlayback()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // 当窗口不可见时停止播放
        if (visibility != VISIBLE && isAudioPlaying) {
            stopPlayback()
        }
    }
}
