/*
 * Empty-state view for the chat list that shows preset topic cards, a logo and a background
 * animation. Clicking a topic turns its title into a TEXT ChatMessage and passes it, together with
 * the topic, to onSendMessage. The animation starts on attach and stops on detach.
 */
package com.tmall.campus.assistant.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.base.view.CategoryTopicCardView
import com.tmall.campus.assistant.chat.bean.ChatMessage
import com.tmall.campus.assistant.settings.AITopicsProvider
import com.tmall.campus.assistant.settings.TopicInfo
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.widget.FixedPAGView

class AIChatGuideView @JvmOverloads constructor(
    val fromPage: String?,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var questionView: CategoryTopicCardView
    private lateinit var logoView: ImageView

    /**
     * Looked up lazily on first attach, after init has inflated the layout.
     */
    private val pagView by lazy {
        findViewById<FixedPAGView>(R.id.pag_bg_view).apply {
            setPath("assets://pag/ai_chat_main_bg.pag")
            setRepeatCount(-1)
            setScaleMode(1)
        }
    }

    /**
     * Set by the host; while it is null, topic clicks do nothing.
     */
    var onSendMessage: ((ChatMessage, TopicInfo) -> Unit)? = null

    init {
        View.inflate(context, R.layout.view_chat_list_empty, this)
        initViews()
    }

    fun initViews() {
        // 初始化问题卡片视图
        questionView = findViewById(R.id.preset_question_view)
        
        // 绑定话题数据
        val topicResponse = AITopicsProvider.topicResponse
        // If AITopicsProvider has no cached topics, the card view is left unbound.
        if (topicResponse != null) {
            questionView.bindTopicResponse(topicResponse)
        }
        
        // 设置话题点击监听
        questionView.onTopicClickListener = { topic ->
            val message = ChatMessage(ChatMessage.MessageType.TEXT, topic.title)
            onSendMessage?.invoke(message, topic)
        }

        // 初始化 logo
        logoView = findViewById(R.id.iv_logo)
        logoView.load(R.drawable.ic_ai_logo)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, so the background resumes when the view is added again.
        pagView.play()
    }

    /**
     * The animation stops on a normal detach, not on a temporary one.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pagView.stop()
    }
}
