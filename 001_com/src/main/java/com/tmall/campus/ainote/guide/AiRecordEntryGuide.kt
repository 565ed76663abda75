/*
 * Shows a one-time spotlight guide with a bubble over an entry view and tears it down again.
 * startIfNeeded checks the gates, keeps a weak reference to the guide in current, and calls start.
 * start waits up to three seconds for the anchor to be laid out, then attaches the overlay and
 * bubble. finish releases the overlay and clears current; it runs from the bubble callbacks, on
 * lifecycle destroy, on a failed render, or from dismissIfShowing. The entry's keyShown flag in
 * KVPreferences records whether the guide has been shown.
 */
package com.tmall.campus.ainote.guide

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.tmall.campus.ainote.audio.AudioTransEntryHelper
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.GuideBubbleView
import com.tmall.campus.ui.widget.SpotlightOverlayView
import com.tmall.campus.utils.kv.KVPreferences
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 小 u 笔记入口的新手引导：在锚点上打 spotlight 并展示气泡。
 *  - [Entry.NOTE_LIST]：笔记列表页入口
 *  - [Entry.COURSE_HOME]：课程主页入口
 *
 * 弱引用单例，同一时间只展示一个；绑定 [lifecycleOwner]，销毁时收尾。业务层只调 [startIfNeeded]，无需持有实例。
 */
class AiRecordEntryGuide private constructor(
    private val activity: FragmentActivity,
    private val lifecycleOwner: LifecycleOwner,
    private val anchor: View,
    private val entry: Entry,
) {

    /** 业务入口 + 持久化 key + 气泡文案 + 视觉参数（圆角 / 环宽 / 垂直方向）捆绑 */
    enum class Entry(
        internal val keyShown: String,
        @StringRes internal val messageRes: Int,
        @DimenRes internal val cornerRadiusRes: Int,
        @DimenRes internal val ringWidthRes: Int?,
        internal val vAlign: SpotlightOverlayView.VAlign,
    ) {
        /**
         * ringWidthRes is null here, so render passes a ring width of 0f.
         */
        NOTE_LIST(
            keyShown = "ai_note_list_guide_shown",
            messageRes = com.tmall.campus.ainote.R.string.note_guide_step_record_entry,
            cornerRadiusRes = R.dimen.dp_25,
            ringWidthRes = null,
            vAlign = SpotlightOverlayView.VAlign.ABOVE,
        ),
        COURSE_HOME(
            keyShown = "course_note_guide_shown",
            messageRes = com.tmall.campus.ainote.R.string.note_guide_course_entry,
            cornerRadiusRes = R.dimen.dp_8,
            ringWidthRes = R.dimen.dp_1_5,
            vAlign = SpotlightOverlayView.VAlign.BELOW,
        ),
    }

    /** 当前挂载的遮罩 */
    private var overlay: SpotlightOverlayView? = null

    /**
     * Without this observer, an overlay attached to the decor view would outlive the owner if the
     * owner is destroyed while the guide is showing.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) = finish()
    }

    /** 注册生命周期观察，等锚点布局完成后渲染；锚点未就绪或渲染失败时收尾 */
    fun start() {
        // The observer is added before launching, so a destroy during the layout wait still calls
        // finish.
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        lifecycleOwner.lifecycleScope.launch {
            var rendered = false
            try {
                val decorView = activity.window?.decorView as? ViewGroup
                // Returns null when the anchor is not ready within three seconds.
                val resolvedAnchor = awaitLaidOut()
                if (decorView == null || resolvedAnchor == null) {
                    Logger.w(TAG, "${entry.name} 锚点未就绪，入口引导结束")
                    // Returning here still runs the finally block, and because rendered is still
                    // false, finish is called.
                    return@launch
                }
                render(decorView, resolvedAnchor)
                // This is set only after render returns normally. If render throws after overlay
                // is assigned, finish releases the partly built overlay.
                rendered = true
            } catch (e: Exception) {
                Logger.w(TAG, "${entry.name} 入口引导渲染失败 ${e.message}")
            } finally {
                // 未成功渲染时收尾；渲染成功后由按钮回调或生命周期结束收尾
                if (!rendered) finish()
            }
        }
    }

    /** 渲染口径：拼气泡内容 + spotlight + 注入按钮点击回调 */
    private fun render(decorView: ViewGroup, resolvedAnchor: View) {
        val bubble = GuideBubbleView(decorView.context)
        SpotlightOverlayView(decorView.context).also { ov ->
            overlay = ov
            ov.attachTo(decorView)
            ov.setContent(bubble)
            // 不处理挖孔区域的点击
            ov.onHoleClick = null
            // When this is true, the bubble gets no primary text, hasFollowUp is true, and
            // starting the experience launches the recording entry.
            val hasStart = TemplateGuide.willFollow(entry)
            // 关闭：标记已展示并记为跳过
            val onDismiss = {
                markShown()
                NoteGuideFlags.markSkipped(entry)
                finish()
            }
            bubble.bind(
                message = Resource.getString(entry.messageRes),
                primaryTextRes = if (!hasStart) R.string.guide_start_experience else null,
                showSkip = hasStart,
                onSkip = onDismiss,
                onPrimary = {
                    bubble.setPrimaryEnabled(false)
                    markShown()
                    finish()
                    // 还有后续引导时拉起录音入口
                    if (hasStart) AudioTransEntryHelper.launchAuto(activity)
                },
            )

            // VAlign 决定气泡垂直方向
            ov.spotlight(
                target = resolvedAnchor,
                cornerRadius = Resource.getDimens(entry.cornerRadiusRes),
                vAlign = entry.vAlign,
                // 气泡与锚点末端对齐
                hAlign = SpotlightOverlayView.HAlign.ALIGN_END,
                ringWidth = entry.ringWidthRes
                    ?.let { Resource.getDimens(it) } ?: 0f,
            )
        }
    }

    /**
     * Once this flag is true, startIfNeeded returns early for this entry.
     */
    private fun markShown() = KVPreferences.put(entry.keyShown, true)

    /**
     * 等锚点布局完成：已就绪立即返回，未就绪时监听 GlobalLayout，最多等 3 秒；
     * 超时取消时移除监听，不会泄漏。
     */
    private suspend fun awaitLaidOut(): View? = withTimeoutOrNull(3_000) {
        // This is the fast path: an anchor that is already laid out returns without registering a
        // listener.
        resolveAnchor() ?: suspendCancellableCoroutine { cont ->
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener stays registered through layout passes in which the anchor is
                    // still not ready.
                    val laidOut = resolveAnchor() ?: return
                    anchor.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The isActive check avoids resuming a continuation that the timeout has
                    // already cancelled.
                    if (cont.isActive) cont.resume(laidOut)
                }
            }
            anchor.viewTreeObserver.addOnGlobalLayoutListener(listener)
            cont.invokeOnCancellation {
                anchor.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
        }
    }

    /**
     * Ready means laid out, wider than zero, and shown, which requires the anchor and its
     * ancestors to be visible.
     */
    private fun resolveAnchor(): View? =
        anchor.takeIf { it.isLaidOut && it.width > 0 && it.isShown }

    /** 收尾：清单例引用、释放遮罩、解除生命周期观察。可重复调用。 */
    private fun finish() {
        // The identity check stops an older instance's finish from clearing the reference to a
        // newer guide.
        if (current?.get() === this) current = null
        // overlay is nulled after release, so repeated calls release it only once.
        overlay?.release()
        overlay = null
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }

    companion object {
        private const val TAG = "AiRecordEntryGuide"

        /** 当前正在展示的引导（弱引用） */
        private var current: WeakReference<AiRecordEntryGuide>? = null

        /**
         * 满足条件时启动引导：当前没有引导在展示、该入口未展示过、Activity 存活、锚点可见且没有弹窗。
         */
        fun startIfNeeded(
            activity: FragmentActivity,
            lifecycleOwner: LifecycleOwner,
            anchor: View,
            entry: Entry,
        ) {
            // 已在显示中
            if (current?.get() != null) return
            // Skips any entry whose guide has already been shown or started.
            if (KVPreferences.get(entry.keyShown, false)) return
            // 宿主已销毁
            if (activity.isFinishing || activity.isDestroyed) return
            // 锚点不可见
            if (anchor.visibility != View.VISIBLE) return
            // 有弹窗时不启动
            if (activity.supportFragmentManager.fragments.any { it is DialogFragment }) return
            val guide = AiRecordEntryGuide(activity, lifecycleOwner, anchor, entry)
            // current is set before start, so a second call during the layout wait returns at the
            // first check.
            current = WeakReference(guide)
            guide.start()
        }

        /** 拆除正在展示的引导，并把该入口的已展示标记重置为 false，以便下次再触发 */
        fun dismissIfShowing() {
            val guide = current?.get() ?: return
            val e = guide.entry
            // The entry is read before finish; finish does not clear the instance's fields, and
            // the flag is reset afterwards. The skipped flag is left as it is.
            guide.finish()
            KVPreferences.put(e.keyShown, false)
        }
    }
}
