/*
 * Runs a two-step spotlight tutorial over the template selection dialog the first time it opens.
 * It highlights the selected template card and then the start button. The companion's
 * startIfNeeded checks the preconditions, keeps a weak reference to the running instance, and
 * calls start. start launches runSteps on the dialog view's lifecycle scope. For each step,
 * runSteps resolves a target view, renders the overlay and bubble, then suspends in awaitAction
 * until a bubble or hole-click callback completes the shared pendingAction. finish clears the
 * overlay, the dim change, the observer and the running-instance slot, and it can run more than
 * once.
 */
package com.tmall.campus.ainote.guide

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ainote.AINoteViewModel
import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.TemplateAdapter
import com.tmall.campus.ainote.TemplateSelectDialog
import com.tmall.campus.ainote.audio.AudioTransRepository
import com.tmall.campus.ainote.audio.AudioTransService
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.GuideBubbleView
import com.tmall.campus.ui.widget.SpotlightOverlayView
import com.tmall.campus.utils.extensions.isAlive
import com.tmall.campus.utils.kv.KVPreferences
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 模板选择弹窗的首次场景引导。
 *
 * 仅在未记标记且本入口未全程跳过（[NoteGuideFlags.isSkipped]）时触发，流程：
 *  ① 锚定模板卡（[TemplateAdapter] 当前选中项，回落首项）；
 *  ② 锚定开始按钮，点击按钮或挖孔区即完成。
 *
 * 结束语义（[Outcome]）：点「跳过」→ 记标记并标记本入口全程跳过；走完 → 记标记；
 * 锚点未就绪、渲染失败或页面销毁 → 不记标记，下回再试。
 */
class TemplateGuide private constructor(
    private val dialog: TemplateSelectDialog,
) {

    /**
     * Created lazily by the first render and reused for later steps, so the overlay is attached to
     * the host only once. finish releases it and sets it back to null.
     */
    private var overlay: SpotlightOverlayView? = null
    private var bubble: GuideBubbleView? = null
    /**
     * Non-null only while awaitAction is suspended. Taps that arrive between steps, or after the
     * guide ends, call complete on null and do nothing.
     */
    private var pendingAction: CompletableDeferred<Action>? = null
    private var dimmedWindow: WeakReference<Window>? = null
    /**
     * A non-null value means the dim has already been zeroed. neutralizeDim uses this to avoid
     * overwriting the original value on the second step.
     */
    private var savedDimAmount: Float? = null

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            // 页面销毁：先让等待中的 awaitAction() 以 ABORT 醒来，再 finish() 解除观察者。
            pendingAction?.complete(Action.ABORT)
            finish()
        }
    }

    /**
     * The observer is registered before the coroutine starts, so a destroy that happens during the
     * first step still wakes awaitAction with ABORT.
     */
    private fun start() {
        // viewLifecycleOwner 随弹窗 View 创建存续，观察者与 View 同生命周期。
        val owner = dialog.viewLifecycleOwner
        owner.lifecycle.addObserver(lifecycleObserver)
        owner.lifecycleScope.launch {
            runSteps(buildSteps())
        }
    }

    private fun buildSteps(): List<Step> {
        return listOf(
            // 步骤1：锚定模板卡，无主按钮，可跳过。
            Step(
                message = Resource.getString(R.string.note_guide_step_template),
                vAlign = SpotlightOverlayView.VAlign.BELOW,
                hAlign = SpotlightOverlayView.HAlign.ALIGN_END,
                resolveTarget = { awaitHighlightCard() },
            ),
            // 步骤2：锚定开始按钮，文案带可转写时长上限；无跳过，点击按钮或挖孔区即完成。
            Step(
                message = Resource.getString(
                    R.string.note_guide_step_start, AudioTransService.formatDurationLimit()
                ),
                vAlign = SpotlightOverlayView.VAlign.ABOVE,
                hAlign = SpotlightOverlayView.HAlign.ALIGN_END,
                primaryTextRes = UiR.string.guide_start_experience,
                showSkip = false,
                holeClickAdvances = true,
                resolveTarget = { startButton() },
            ),
        )
    }

    /**
     * outcome starts as ABORTED, so an early return, a thrown exception or a break on a missing
     * anchor all skip the preference write in finally.
     */
    private suspend fun runSteps(steps: List<Step>) {
        var outcome = Outcome.ABORTED
        try {
            // The overlay is attached to the dialog window's decor view, not the fragment view, so
            // it covers the whole dialog window.
            val host = dialog.dialog?.window?.decorView as? ViewGroup
            if (host == null) {
                Logger.w(TAG, "取不到弹窗窗口，场景引导结束")
                return
            }
            for (index in steps.indices) {
                val step = steps.getOrNull(index) ?: break
                // Each target is resolved only when its step begins. Step two waits for the start
                // button only after step one has been answered.
                val target = step.resolveTarget()
                if (target == null) {
                    // 锚点未就绪即止，结果保持 ABORTED（不记标记）。
                    Logger.w(TAG, "第 ${index + 1} 步锚点未就绪，场景引导提前结束")
                    break
                }
                // This is called on every step, but only the first call changes the window,
                // because of the savedDimAmount guard.
                dialog.dialog?.window?.let { neutralizeDim(it) }
                render(host, step, target)
                // With two steps, NEXT at index 0 leaves outcome as ABORTED and the loop
                // continues. NEXT at index 1 equals lastIndex, so outcome becomes COMPLETED and
                // the loop ends.
                when (awaitAction()) {
                    Action.NEXT -> if (index == steps.lastIndex) {
                        outcome = Outcome.COMPLETED
                    }
                    Action.SKIP -> {
                        outcome = Outcome.SKIPPED
                        break
                    }
                    Action.ABORT -> break
                }
            }
        } catch (e: Exception) {
            Logger.w(TAG, "场景引导渲染失败 ${e.message}")
        } finally {
            // 记标记 = 「只教一次」持久化：跳过 / 走完均不再出；仅 ABORT 不记、下回再试。
            if (outcome != Outcome.ABORTED) {
                KVPreferences.put("note_template_guide_shown", true)
            }
            // 跳过 = 同时标记本入口来源全程跳过。
            if (outcome == Outcome.SKIPPED) {
                (dialog.activity as? TemplateGuideHost)?.let { NoteGuideFlags.markSkipped(it.guideEntry) }
            }
            // This runs whether the loop ended normally or not. If onDestroy already called
            // finish, the second call finds everything cleared and does no further work.
            finish()
        }
    }

    /**
     * The bubble and overlay are re-bound on each step. Reusing them avoids a second attach while
     * only the text, buttons and spotlight target change.
     */
    private fun render(host: ViewGroup, step: Step, target: View) {
        val guideBubble = bubble ?: GuideBubbleView(host.context).also { bubble = it }
        val guideOverlay = overlay ?: SpotlightOverlayView(host.context).also {
            overlay = it
            it.attachTo(host)
        }
        guideOverlay.setContent(guideBubble)
        // Shared by the primary button and, when the step allows it, the hole click. Both
        // therefore produce the same NEXT action.
        val complete: () -> Unit = {
            guideBubble.setPrimaryEnabled(false)
            pendingAction?.complete(Action.NEXT)
        }
        guideBubble.bind(
            message = step.message,
            primaryTextRes = step.primaryTextRes,
            showSkip = step.showSkip,
            onSkip = { pendingAction?.complete(Action.SKIP) },
            onPrimary = complete,
        )
        // Passing null on steps without holeClickAdvances clears the listener set by an earlier
        // step.
        guideOverlay.onHoleClick = if (step.holeClickAdvances) complete else null
        guideOverlay.spotlight(
            target = target,
            cornerRadius = Resource.getDimens(UiR.dimen.dp_12),
            vAlign = step.vAlign,
            hAlign = step.hAlign,
        )
    }

    /**
     * A fresh deferred is created for every step, so an answer for one step can never complete the
     * next. The finally block clears the field even when the wait is cancelled.
     */
    private suspend fun awaitAction(): Action {
        val deferred = CompletableDeferred<Action>()
        pendingAction = deferred
        return try {
            deferred.await()
        } finally {
            pendingAction = null
        }
    }

    /** 步骤1锚点：当前选中的模板卡（[TemplateAdapter.selectedIndex]），回落首项；
     *  就绪 = itemView 已布局且有高度。 */
    private suspend fun awaitHighlightCard(): View? {
        val recycler = dialog.view?.findViewById<RecyclerView>(R.id.rv_templates) ?: return null
        return awaitOnLayout(recycler, CARD_RESOLVE_TIMEOUT_MS) { highlightCard(recycler) }
    }

    /**
     * For example, selectedIndex -1 becomes position 0. If selectedIndex is 3 but that holder is
     * not currently bound, the lookup falls back to position 0. The result is null until the
     * chosen itemView is laid out with a non-zero height.
     */
    private fun highlightCard(recycler: RecyclerView): View? {
        val adapter = recycler.adapter as? TemplateAdapter
        val index = adapter?.selectedIndex?.takeIf { it >= 0 } ?: 0
        val holder = recycler.findViewHolderForAdapterPosition(index)
            ?: recycler.findViewHolderForAdapterPosition(0)
        return holder?.itemView?.takeIf { it.isLaidOut && it.height > 0 }
    }

    /** 步骤2锚点：开始按钮。 */
    private suspend fun startButton(): View? {
        val decor = dialog.view ?: return null
        return awaitOnLayout(decor, DIALOG_RESOLVE_TIMEOUT_MS) {
            decor.findViewById<View>(R.id.fl_start)?.takeIf { it.isLaidOut && it.height > 0 }
        }
    }

    /**
     * resolve is tried once right away. If it returns null, a global layout listener keeps
     * retrying after each layout pass until it returns a value. On timeout, the cancellation
     * handler removes the listener and the function returns null.
     */
    private suspend fun <T : Any> awaitOnLayout(
        host: View,
        timeoutMs: Long,
        resolve: () -> T?,
    ): T? = withTimeoutOrNull(timeoutMs) {
        resolve() ?: suspendCancellableCoroutine { cont ->
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Returning early keeps the listener registered, so later layout passes can
                    // still produce the target.
                    val value = resolve() ?: return
                    host.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The isActive check stops a resume after the timeout has already cancelled
                    // the continuation.
                    if (cont.isActive) cont.resume(value)
                }
            }
            host.viewTreeObserver.addOnGlobalLayoutListener(listener)
            cont.invokeOnCancellation { host.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
        }
    }

    // 去掉弹窗窗口的背景压暗，保存原值供 restoreDim() 恢复。
    private fun neutralizeDim(window: Window) {
        if (savedDimAmount != null) return
        savedDimAmount = window.attributes?.dimAmount
        dimmedWindow = WeakReference(window)
        window.setDimAmount(0f)
    }

    /**
     * The fields are cleared before the value is restored, so a repeated call from finish does
     * nothing. If the window has already been collected, nothing is restored.
     */
    private fun restoreDim() {
        val window = dimmedWindow?.get()
        val saved = savedDimAmount
        dimmedWindow = null
        savedDimAmount = null
        if (window != null && saved != null) window.setDimAmount(saved)
    }

    private fun finish() {
        // The slot is cleared only if it still points at this instance, so a newer guide's
        // registration is not removed.
        if (current?.get() === this) current = null
        overlay?.release()
        overlay = null
        bubble = null
        restoreDim()
        // view 为空时取 viewLifecycleOwner 会抛 IllegalStateException，故先判空。
        if (dialog.view != null) dialog.viewLifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }

    private class Step(
        val message: CharSequence,
        val vAlign: SpotlightOverlayView.VAlign,
        val hAlign: SpotlightOverlayView.HAlign,
        val primaryTextRes: Int? = null,
        val showSkip: Boolean = true,
        /** 点击挖孔区同样推进（等同点主按钮）。 */
        val holeClickAdvances: Boolean = false,
        val resolveTarget: suspend () -> View?,
    )

    /** NEXT = 点主按钮或挖孔区；SKIP = 点「跳过」；ABORT = 页面销毁。 */
    private enum class Action { NEXT, SKIP, ABORT }

    /** ABORTED 未走完（不记标记、下回再试）；SKIPPED 点「跳过」；COMPLETED 走完最后一步。 */
    private enum class Outcome { ABORTED, SKIPPED, COMPLETED }

    companion object {
        /** 当前进行中的场景引导，用于防止重复启动。 */
        private var current: WeakReference<TemplateGuide>? = null

        /** 本入口未全程跳过且未记「已展示」标记。 */
        fun isPending(entry: AiRecordEntryGuide.Entry): Boolean =
            !NoteGuideFlags.isSkipped(entry) &&
                !KVPreferences.get("note_template_guide_shown", false)

        /** 本引导是否会接着出现：待展示、无后台转写会话、且未开启跳过模板选择。 */
        fun willFollow(entry: AiRecordEntryGuide.Entry): Boolean =
            isPending(entry) &&
                !AudioTransRepository.isSessionActive() &&
                !AINoteViewModel.skipTemplateSelectEnabled()

        /** 弹窗入口钩子：无进行中实例 + 宿主支持引导 + 待展示 + 弹窗存活且已有 View 才启动。 */
        fun startIfNeeded(dialog: TemplateSelectDialog) {
            // At most one guide runs at a time. A collected instance counts as absent because get
            // returns null.
            if (current?.get() != null) return
            val host = dialog.activity as? TemplateGuideHost ?: return
            if (!isPending(host.guideEntry)) return
            if (!dialog.isAlive() || dialog.view == null) return
            val guide = TemplateGuide(dialog)
            // current is set before start, so a re-entrant startIfNeeded call made during start
            // returns at the first check.
            current = WeakReference(guide)
            guide.start()
        }

        private const val TAG = "TemplateGuide"

        // 等待锚点布局就绪的超时。
        private const val CARD_RESOLVE_TIMEOUT_MS = 5000L
        /**
         * The card wait is longer than the start-button wait. Both only limit how long a step
         * waits, and a timeout ends the guide as ABORTED.
         */
        private const val DIALOG_RESOLVE_TIMEOUT_MS = 3000L
    }
}
