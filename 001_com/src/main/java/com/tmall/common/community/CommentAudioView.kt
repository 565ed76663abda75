/*
 * A rounded chip that plays one comment's voice clip, showing its duration and swapping a static
 * wave icon for a PAG animation while audio plays. Construction inflates the layout, applies the
 * showDeleteIcon attribute and wires the clicks; the host then sets audioMediaInfo and calls
 * setDuration. Playback goes through the shared MediaPlayer instance, whose callbacks drive
 * showPlayingState and showIdleState. isAudioPlaying is set only by those two methods, and it
 * decides what a tap does and whether detaching or hiding must stop the audio.
 */
package com.tmall.common.community

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.FixedPAGView
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.visible

/**
 * 语音评论播放控件
 *
 * 功能特性：
 * 1. 点击播放/停止评论语音
 * 2. 播放状态显示（PAG动画）
 * 3. 可配置的删除功能
 */
class CommentAudioView : FrameLayout {

    companion object {
        const val TAG = "CommentRadioPlayView"
        const val PAG_AUDIO_PLAY_PATH = "assets://pag/audio_other_play.pag"
    }

    private var isAudioPlaying = false
    private lateinit var tvDuration: TextView
    private lateinit var ivDeleteAudio: ImageView
    private lateinit var pagPlay: FixedPAGView
    private lateinit var ivAudioWave: ImageView

    /**
     * Must be set before a tap can play anything; with no info or a null audioUrl, startPlayback
     * does nothing.
     */
    var audioMediaInfo: PostInfo.AudioMediaInfo? = null

    private var onDeleteClickListener: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs)
        setupClickListener()
    }

    fun initView(context: Context, attrs: AttributeSet?) {
        setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_f8f8f8_side_e1e1e1_corner_8)
        setPadding(Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_8).toInt(), 0, Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_8).toInt(), 0)
        minimumWidth = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_75).toInt()
        LayoutInflater.from(context).inflate(R.layout.view_comment_audio, this, true)
        tvDuration = findViewById(R.id.tv_duration)
        ivDeleteAudio = findViewById(R.id.iv_delete_audio)
        pagPlay = findViewById(R.id.pag_audio_play)
        ivAudioWave = findViewById(R.id.iv_audio_wave)

        // 处理自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, com.tmall.campus.ui.R.styleable.CommentRadioPlayView, 0, 0)
        // The delete icon is shown unless the layout sets showDeleteIcon to false, and the typed
        // array is recycled once read.
        val showDeleteIcon = typedArray.getBoolean(com.tmall.campus.ui.R.styleable.CommentRadioPlayView_showDeleteIcon, true)
        if (showDeleteIcon) {
            ivDeleteAudio.visible()
        } else {
            ivDeleteAudio.gone()
        }
        typedArray.recycle()
        pagPlay.path = PAG_AUDIO_PLAY_PATH
        pagPlay.setRepeatCount(0)
    }
    fun setupClickListener() {
        // Tapping anywhere on the view toggles playback. The delete icon has its own handler,
        // which stops audio, hides this view and then notifies the host.
        setOnThrottleClickListener { togglePlayback() }
        ivDeleteAudio.setOnThrottleClickListener {
            // 停止播放
            stopPlayback()
            // 隐藏控件
            this.gone()
            // 触发删除事件回调（通知外部清理状态）
            onDeleteClickListener?.invoke()
        }
    }
    /**
     * Each read returns MediaPlayer.getInstance() after registering a fresh listener for this view
     * on it, so callbacks after a playAudio call started here can reach this view's state methods.
     * stopPlayback bypasses this getter.
     */
    private val mediaPlayer: MediaPlayer
        get() = MediaPlayer.getInstance().apply {
            setPlaybackListener(object : MediaPlayer.PlaybackListener {
                override fun onPlaybackStart() { showPlayingState() }
                override fun onPlaybackError(error: String) { showIdleState() }
                override fun onPlaybackPause() { showIdleState() }
                override fun onPlaybackResume() { showPlayingState() }
                override fun onPlaybackComplete() { showIdleState() }
            })
        }
    private fun setLength(length: AudioLength) {
        val width =  when(length){
            AudioLength.SHORT ->  Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_75)
            AudioLength.MEDIUM -> Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_100)
            AudioLength.LONG ->  Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_125)
        }
        // The width changes only when layout params already exist; before that, setDuration
        // updates just the text.
        val params = layoutParams
        if (params != null) {
            params.width = width.toInt()
            layoutParams = params
        }
    }
    fun setDuration(duration : Int){
        tvDuration.text = "${duration}s"
        // For example, 25 gives "25s" and MEDIUM (dp_100). A value of 10 stays SHORT, while 31 or
        // any negative value falls through to LONG.
        if(duration in 0..10){
            setLength(AudioLength.SHORT)
        }else if(duration in 11..30){
            setLength(AudioLength.MEDIUM)
        }else{
            setLength(AudioLength.LONG)
        }
    }

    /**
     * The UI flag, not the player, decides the action, and it turns true only after the player
     * reports onPlaybackStart or onPlaybackResume.
     */
    fun togglePlayback() { if (isAudioPlaying) stopPlayback() else startPlayback() }
    fun startPlayback() {
        audioMediaInfo?.let { it.audioUrl?.let { url -> mediaPlayer.playAudio(url) } }
    }
    fun stopPlayback() {
        // Stops the shared player whichever view started it, then resets this view's UI directly
        // instead of waiting for a callback.
        MediaPlayer.getInstance().stop()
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

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    fun setOnDeleteClickListener(listener: () -> Unit) {
        onDeleteClickListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Playback is stopped when this view's audio is playing and the view is detached or its
        // window is no longer visible, so audio never continues off screen.
        if (isAudioPlaying) stopPlayback()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if(visibility != VISIBLE && isAudioPlaying) {
            stopPlayback()
        }
    }
}
