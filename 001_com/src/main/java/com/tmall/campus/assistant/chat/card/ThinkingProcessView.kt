/*
 * Renders an AI "thinking" block inside a FrameLayout: a header with title and collapse icon,
 * streamed thinking text beside a left rule, and a completion row. Text arrives as ever-growing
 * accumulated strings through appendThinkingContent, which uses renderedLength to append only the
 * unseen suffix, while setThinkingContent replaces the text wholesale. Until real text arrives,
 * setThinking runs a coroutine in the view tree's lifecycle scope that cycles dots inside the same
 * content TextView. setThinkingComplete sets isThinkingComplete, and setThinking then does nothing
 * until reset. applyExpandState derives every visibility from isExpanded and isThinkingComplete,
 * and detaching cancels the dot animation.
 */
package com.tmall.campus.assistant.chat.card

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.tmall.campus.assistant.R
import com.tmall.campus.ui.R.color
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Thinking process message block.
 *
 * Visual structure:
 * - Header: dot + title + collapse toggle
 * - Content: left border line + thinking text
 * - Waiting for text: 3-dot animation display
 * - Completion: hide progress bar, show dot and the completion row; tapping it toggles expand state
 *
 * Callers pass the accumulated thinking content through [appendThinkingContent].
 */
class ThinkingProcessView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy lookups run on first access, which happens after init inflates the layout, so these
     * views resolve against the inflated children.
     */
    private val rlHeader: View by lazy { findViewById(R.id.rl_thinking_header) }
    private val pbThinking: ProgressBar by lazy { findViewById(R.id.pb_thinking) }
    private val vDot: View by lazy { findViewById(R.id.v_thinking_dot) }
    private val tvTitle: TextView by lazy { findViewById(R.id.tv_thinking_title) }
    private val ivCollapse: ImageView by lazy { findViewById(R.id.iv_thinking_collapse) }
    private val vLine: View by lazy { findViewById(R.id.v_thinking_line) }
    private val tvContent: TextView by lazy { findViewById(R.id.tv_thinking_content) }
    private val ivComplete: ImageView by lazy { findViewById(R.id.iv_thinking_complete) }
    private val llComplete: View by lazy { findViewById(R.id.ll_thinking_complete) }
    private val ivCompleteArrow: ImageView by lazy { findViewById(R.id.iv_complete_arrow) }

    /**
     * Starts true, so content is visible on first render.
     */
    private var isExpanded = true
    private var isThinkingComplete = false
    private var dotAnimationJob: Job? = null
    /**
     * True while tvContent holds dot placeholder text rather than real thinking text.
     */
    private var isAnimating = false

    /**
     * Callback when expand state changes.
     * Parameter is current expand state after toggle.
     */
    var onExpandStateChanged: ((Boolean) -> Unit)? = null
    /**
     * Number of characters of real content already in tvContent; dot text never counts, so it
     * stays 0 while animating.
     */
    private var renderedLength = 0
    /**
     * Set when an animation was requested before a lifecycle owner existed; non-null blocks
     * registering a second listener.
     */
    private var pendingDotAnimationListener: OnAttachStateChangeListener? = null

    init {
        // attachToRoot is true, so the inflated views become children of this layout and the lazy
        // findViewById calls find them.
        LayoutInflater.from(context).inflate(R.layout.view_thinking_process, this, true)
        rlHeader.setOnThrottleClickListener {
            toggleExpand()
        }
        llComplete.setOnThrottleClickListener {
            toggleExpand()
        }
        applyExpandState()
    }

    /**
     * Advances rendered thinking text to the given accumulated content,
     * appending only the part not rendered yet.
     */
    fun appendThinkingContent(accumulatedContent: String) {
        if (accumulatedContent.isEmpty()) return
        // Shorter content is treated as a new stream and replaces everything; with 10 characters
        // rendered, "abc" goes to setThinkingContent("abc").
        if (accumulatedContent.length < renderedLength) {
            setThinkingContent(accumulatedContent)
            return
        }
        // Equal length counts as unchanged; the characters are not compared.
        if (accumulatedContent.length == renderedLength) return

        // The first real text clears the dot placeholder, so the substring below takes the whole
        // content.
        if (isAnimating || renderedLength == 0) {
            stopDotAnimation()
            tvContent.text = ""
            renderedLength = 0
        }

        // With renderedLength 5 and "Hello world", only " world" is appended and renderedLength
        // becomes 11.
        val newSegment = accumulatedContent.substring(renderedLength)
        tvContent.append(newSegment)
        renderedLength = accumulatedContent.length
    }

    /**
     * Displays completed or restored thinking content without replaying old animations.
     */
    fun setThinkingContent(content: String) {
        if (content.isEmpty()) return
        // Stops the dots before the equality check, so the animation ends even when the text is
        // unchanged.
        stopDotAnimation()
        // Skips reassigning identical text that is already shown.
        if (renderedLength == content.length && tvContent.text?.toString() == content) return

        tvContent.text = content
        renderedLength = content.length
    }

    fun setExpanded(expanded: Boolean) {
        // Does nothing if the state is unchanged; unlike toggleExpand, it never fires
        // onExpandStateChanged.
        if (isExpanded == expanded) return
        isExpanded = expanded
        applyExpandState()
    }

    /**
     * Marks thinking as complete:
     * hides progress bar, shows dot and the completion row.
     */
    fun setThinkingComplete() {
        // Cancels the dot coroutine first so it cannot write to tvContent after completion.
        stopDotAnimation()
        isThinkingComplete = true
        pbThinking.gone()
        vDot.visible()
        tvTitle.text = context.getString(R.string.ai_thinking_process)
        tvTitle.setTextColor(context.getColor(color.color_666666))
        showCompleteRow()
        applyExpandState()
    }

    /**
     * Marks thinking as in progress with 3-dot animation.
     * Hides the progress bar and shows the dot.
     */
    fun setThinking() {
        // Once complete, a late call cannot hide the completion row or restart the dots.
        if (isThinkingComplete) return
        pbThinking.gone()
        vDot.visible()
        tvTitle.text = context.getString(R.string.ai_thinking_process)
        tvTitle.setTextColor(context.getColor(color.color_666666))
        hideCompleteRow()
        applyExpandState()
        // Returns early inside startDotAnimation if real text is already rendered.
        startDotAnimation()
    }

    /**
     * Manually toggles expand/collapse.
     */
    fun toggleExpand() {
        isExpanded = !isExpanded
        applyExpandState()
        // Fires after the visuals are updated, with the new state.
        onExpandStateChanged?.invoke(isExpanded)
    }

    /**
     * Applies expand/collapse visual state.
     */
    fun applyExpandState() {
        // Visibility depends only on the two flags, so repeated calls give the same result.
        if (isThinkingComplete) {
            // 思考完成状态：显示完成行
            pbThinking.gone()
            showCompleteRow()
            if (isExpanded) {
                // 展开：显示思考头部和内容，隐藏完成行箭头
                showHeader()
                showContent()
                // The collapse icon is set only when expanded here, because collapsing hides the
                // header that holds it.
                ivCollapse.setImageResource(R.drawable.ic_thinking_collapse)
                ivCompleteArrow.gone()
            } else {
                // 收起：隐藏思考头部和内容，显示完成行箭头
                hideHeader()
                hideContent()
                ivCompleteArrow.visible()
            }
        } else {
            // 思考进行中状态：显示思考头部
            showHeader()
            if (isExpanded) {
                showContent()
                ivCollapse.setImageResource(R.drawable.ic_thinking_collapse)
            } else {
                hideContent()
                // While in progress, the header stays visible when collapsed and shows the expand
                // icon, so the user can reopen it.
                ivCollapse.setImageResource(R.drawable.ic_thinking_expand)
            }
        }
    }

    fun showHeader() { vDot.visible(); rlHeader.visible() }

    /**
     * The dot hides with the header, which is what the completed, collapsed state uses.
     */
    fun hideHeader() { vDot.gone(); rlHeader.gone() }

    fun showContent() {
        vLine.visible(); tvContent.visible()
    }

    fun hideContent() {
        vLine.gone(); tvContent.gone()
    }

    fun showCompleteRow() {
        ivComplete.visible(); llComplete.visible()
    }

    fun hideCompleteRow() {
        ivComplete.gone(); llComplete.gone()
    }

    /**
     * Resets to initial thinking state and clears previous content.
     */
    fun reset() {
        // Cancels any animation before clearing state, so no coroutine can write dots into the
        // cleared text.
        stopDotAnimation()
        isExpanded = true
        isThinkingComplete = false
        renderedLength = 0
        tvContent.text = ""
        pbThinking.gone()
        vDot.visible()
        tvTitle.text = context.getString(R.string.ai_thinking_process)
        tvTitle.setTextColor(context.getColor(color.color_666666))
        hideCompleteRow()
        // Cleared explicitly because applyExpandState only changes this arrow in the completed
        // state.
        ivCompleteArrow.gone()
        applyExpandState()
    }

    /**
     * Starts 3-dot animation cycling "." -> ".." -> "..." -> "."
     * 仅在没有任何思考文字时显示小点
     * Runs in the view tree's lifecycle scope; if none is available yet,
     * waits until the view is attached.
     */
    fun startDotAnimation() {
        // Skips if dots are already cycling or real text exists, so dots never overwrite content.
        if (isAnimating || renderedLength > 0) return // 已有文字时不显示小点

        val lifecycleOwner = findViewTreeLifecycleOwner()

        // lifecycleScope ties the loop to the owner's lifecycle and runs it on the main
        // dispatcher, so the text updates are on the UI thread.
        if (lifecycleOwner != null) {
            isAnimating = true
            dotAnimationJob = lifecycleOwner.lifecycleScope.launch {
                val dots = listOf(".", "..", "...")
                var index = 0
                while (isActive) {
                    // index % 3 maps 0 to ".", 1 to "..", 2 to "..." and 3 back to ".", one step
                    // every 500 ms.
                    tvContent.text = dots[index % dots.size]
                    index++
                    delay(500)
                }
            }
            return
        }

        // A start is already pending for attachment, so a second listener is not added.
        if (pendingDotAnimationListener != null) return

        val listener = object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Clears the pending listener first, so the retried startDotAnimation does not
                // stop at the pending-listener check.
                clearPendingDotAnimation()
                startDotAnimation()
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Detaching before a start is retried drops the pending request.
                clearPendingDotAnimation()
            }
        }
        pendingDotAnimationListener = listener
        addOnAttachStateChangeListener(listener)
    }

    /**
     * Removes and forgets the pending listener; it does nothing when none is pending.
     */
    fun clearPendingDotAnimation() {
        pendingDotAnimationListener?.let { listener ->
            removeOnAttachStateChangeListener(listener)
        }
        pendingDotAnimationListener = null
    }

    /**
     * Stops 3-dot animation.
     */
    fun stopDotAnimation() {
        // Stopping also cancels a pending start, so dots requested before attachment never appear
        // later.
        clearPendingDotAnimation()
        dotAnimationJob?.cancel()
        dotAnimationJob = null
        isAnimating = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the coroutine when leaving the window and resets isAnimating, so a later
        // setThinking can start the dots again.
        stopDotAnimation()
    }
}
