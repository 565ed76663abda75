/*
 * Decides, once the home data has rendered, whether a logged-in user still needs the campus-choice
 * flow, the overlay guide, or both, and hands itself to HomePopupScheduler at GUIDE priority only
 * when something is left to show. When the scheduler calls show, the campus dialog and its
 * skip-confirmation loop run first, then the overlay steps for new or returning users. The flags
 * computed in onHomeDataRendered are read later by show, so that call must come first. Each
 * finished stage writes its KV flag, and the scheduler's callback is invoked once through
 * notifyFinished.
 */
package com.tmall.campus.home.main.guide

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tmall.campus.home.popup.schedule.HomePopupScheduler
import com.tmall.campus.home.popup.schedule.IPopupSource
import com.tmall.campus.home.popup.schedule.PopupPriority
import com.tmall.campus.launcher.onboard.OnboardManager
import com.tmall.campus.school.R
import com.tmall.campus.school.ui.ChooseCampusBottomDialog
import com.tmall.campus.ui.config.FlowerActivitySwitchConfig
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.isAlive
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.home.R as HomeR

/**
 * 首页新手引导（GUIDE）：新用户 选校园 -> 扫码入会员 -> AI -> 花瓣卡；老用户仅花瓣卡。
 * 各步骤展示过后记录在 KV 中，不再重复展示。
 */
class HomeGuideSource(
    private val host: Fragment,
    private val rvMain: View,
    private val scanAnchor: () -> View?,
    private val aiEntryAnchor: () -> View?,
    private val flowerCardAnchor: () -> View?,
) : IPopupSource {

    /**
     * The same priority is passed to resolve whether or not this source is offered, so the
     * scheduler's GUIDE slot is always settled.
     */
    override val priority: PopupPriority = PopupPriority.GUIDE

    /**
     * Set only when the source is actually offered; it makes every later onHomeDataRendered call
     * return early, so one instance is scheduled at most once.
     */
    private var triggered = false
    /**
     * Computed in onHomeDataRendered and read in show and onCampusFlowFinished; they are not
     * recomputed when the guide runs.
     */
    private var needCampusFlow = false
    private var needOverlayGuide = false
    private var isNewUser = false
    /**
     * Stored in show and cleared by notifyFinished, so the scheduler's onFinish runs at most once
     * per show.
     */
    private var finishCallback: (() -> Unit)? = null

    fun onHomeDataRendered() {
        if (triggered || !host.isAlive() || host.isStateSaved) return

        // A logged-out user gets no guide; resolving with no source keeps the scheduler from
        // waiting on this priority.
        if (!UserCenter.isLoginSync()) {
            HomePopupScheduler.resolve(priority)
            return
        }

        // Must be set before overlayShownKey is called on the next lines, because it picks the
        // key.
        isNewUser = OnboardManager.isNewUser()
        // Only new users who have not yet finished or skipped the campus dialog get the campus
        // flow.
        needCampusFlow = isNewUser && !KVPreferences.get(KEY_NEW_SHOWN, false)
        needOverlayGuide = FlowerActivitySwitchConfig.isGuideEnabled() && !KVPreferences.get(overlayShownKey(), false)

        if (!needCampusFlow && !needOverlayGuide) {
            HomePopupScheduler.resolve(priority)
            return
        }

        triggered = true
        // From here on, the scheduler is expected to call show.
        HomePopupScheduler.resolve(priority, this)
    }

    override fun show(onFinish: () -> Unit) {
        if (!host.isAlive() || host.isStateSaved) {
            // finishCallback is not stored yet, so onFinish is called directly instead of through
            // notifyFinished.
            onFinish()
            return
        }
        finishCallback = onFinish
        // 等 rvMain 布局完成后再展示引导
        rvMain.post {
            // The posted block runs after layout, so the host may have been destroyed or saved in
            // between.
            if (!host.isAlive() || host.isStateSaved) {
                notifyFinished()
                return@post
            }
            // The campus flow goes first; the overlay guide is reached afterwards through
            // onCampusFlowFinished.
            if (needCampusFlow) {
                startNewUserOnboarding()
            } else {
                startOverlayGuide()
            }
        }
    }

    /**
     * New and returning users track the overlay separately, so a new user who saw the new-user
     * overlay still has the old-user key unset.
     */
    private fun overlayShownKey(): String = if (isNewUser) KEY_NEW_OVERLAY_SHOWN else KEY_OLD_SHOWN

    private fun startNewUserOnboarding() {
        showChooseCampusDialog()
    }

    private fun showChooseCampusDialog() {
        if (!host.isAlive() || host.isStateSaved) {
            notifyFinished()
            return
        }
        val dialog = ChooseCampusBottomDialog.newInstance()
        // A dismiss with save true ends the campus flow; any other dismiss asks whether to skip
        // instead.
        dialog.setOnCampusDialogDismiss { save ->
            if (save) {
                onCampusFlowFinished()
            } else {
                showCloseCampusConfirm()
            }
        }
        dialog.show(host.childFragmentManager, "choose_campus_dialog")
    }

    private fun showCloseCampusConfirm() {
        if (!host.isAlive() || host.isStateSaved) {
            notifyFinished()
            return
        }
        val dialog = ConfirmDialog
            .create(
                title = host.getString(R.string.confirm_skip_campus_title),
                negative = host.getString(R.string.confirm_skip_campus_positive),
                positive = host.getString(R.string.confirm_skip_campus_negative),
            )
        // Not cancelable, so the dismiss listener is reached only through one of the two buttons.
        dialog.isCancelable = false
        dialog
            .setContent(buildSkipCampusDesc())
            .setOnDismissListener { confirm ->
                if (confirm) {
                    // Sends the user back to the campus dialog; this loop repeats until they save
                    // a campus or confirm the skip.
                    showChooseCampusDialog()
                } else {
                    onCampusFlowFinished()
                }
            }
            .show(host.childFragmentManager, "close_campus_confirm")
    }

    private fun buildSkipCampusDesc(): CharSequence {
        val prefix = host.getString(R.string.confirm_skip_campus_desc_prefix)
        val highlight = host.getString(R.string.confirm_skip_campus_desc_highlight)
        val suffix = host.getString(R.string.confirm_skip_campus_desc_suffix)
        return SpannableStringBuilder(prefix)
            .append(highlight)
            .append(suffix)
            .also { sb ->
                val start = prefix.length
                val end = start + highlight.length
                sb.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF2478")),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
    }

    private fun onCampusFlowFinished() {
        // Saved whether a campus was chosen or skipped, so the campus flow never comes back after
        // either choice.
        KVPreferences.put(KEY_NEW_SHOWN, true)
        if (needOverlayGuide) {
            startOverlayGuide()
        } else {
            notifyFinished()
        }
    }

    private fun startOverlayGuide() {
        if (isNewUser) {
            startNewUserOverlayGuide()
        } else {
            startOldUserGuide()
        }
    }

    private fun startNewUserOverlayGuide() {
        val hostRoot = guideHostRoot()
        // Without a decor view the overlay is still marked as shown, so it will not be tried
        // again.
        if (hostRoot == null) {
            finishGuide()
            return
        }
        val overlay = HomeGuideOverlay(hostRoot)
        // Steps run in list order; the last step has no skipHit.
        overlay.start(
            listOf(
                HomeGuideOverlay.Step(
                    imageRes = HomeR.drawable.bg_home_guide_new_member,
                    anchorProvider = scanAnchor,
                    hit = GUIDE_HIT_MEMBER,
                    skipHit = GUIDE_HIT_SKIP_MEMBER,
                    hAlign = HomeGuideOverlay.HAlign.END,
                ),
                HomeGuideOverlay.Step(
                    imageRes = HomeR.drawable.bg_home_guide_new_ai,
                    anchorProvider = aiEntryAnchor,
                    hit = GUIDE_HIT_AI,
                    skipHit = GUIDE_HIT_SKIP_AI,
                    hAlign = HomeGuideOverlay.HAlign.END,
                    vAlign = HomeGuideOverlay.VAlign.BOTTOM,
                ),
                HomeGuideOverlay.Step(
                    imageRes = HomeR.drawable.bg_home_guide_new_flower,
                    anchorProvider = flowerCardAnchor,
                    hit = GUIDE_HIT_FLOWER,
                    hAlign = HomeGuideOverlay.HAlign.END,
                ),
            ),
            onFinished = { finishGuide() },
        )
    }

    private fun startOldUserGuide() {
        val hostRoot = guideHostRoot()
        if (hostRoot == null) {
            finishGuide()
            return
        }
        val overlay = HomeGuideOverlay(hostRoot)
        overlay.start(
            listOf(
                HomeGuideOverlay.Step(
                    imageRes = HomeR.drawable.bg_home_guide_old_flower,
                    anchorProvider = flowerCardAnchor,
                    hit = GUIDE_HIT_OLD_FLOWER,
                    hAlign = HomeGuideOverlay.HAlign.END,
                ),
            ),
            onFinished = { finishGuide() },
        )
    }

    private fun guideHostRoot(): ViewGroup? {
        val activity = host.activity ?: return null
        // The activity window's decor view is used so the overlay can sit above the whole screen,
        // not just this fragment.
        return activity.window?.decorView as? ViewGroup
    }

    private fun finishGuide() {
        // The key is chosen from isNewUser, so new and old users each record only their own
        // overlay.
        KVPreferences.put(overlayShownKey(), true)
        notifyFinished()
    }

    private fun notifyFinished() {
        // The field is cleared before invoking, so a reentrant or repeated call cannot fire the
        // callback twice.
        val callback = finishCallback
        finishCallback = null
        callback?.invoke()
    }

    companion object {
        /**
         * Every value lies between 0 and 1. The member and skip-member rects share their second
         * and fourth values, and so do the two AI rects.
         */
        private val GUIDE_HIT_MEMBER   = HomeGuideOverlay.HitRect(0.269f, 0.749f, 0.664f, 0.916f)
        private val GUIDE_HIT_SKIP_MEMBER = HomeGuideOverlay.HitRect(0.038f, 0.749f, 0.231f, 0.916f)
        private val GUIDE_HIT_AI       = HomeGuideOverlay.HitRect(0.269f, 0.471f, 0.673f, 0.634f)
        private val GUIDE_HIT_SKIP_AI  = HomeGuideOverlay.HitRect(0.040f, 0.471f, 0.228f, 0.634f)
        private val GUIDE_HIT_FLOWER   = HomeGuideOverlay.HitRect(0.038f, 0.814f, 0.519f, 0.938f)
        private val GUIDE_HIT_OLD_FLOWER = HomeGuideOverlay.HitRect(0.038f, 0.816f, 0.345f, 0.935f)
        /**
         * Persistent KV keys; renaming any of them would show that stage again to users who
         * already saw it.
         */
        private const val KEY_NEW_SHOWN = "home_guide_new_shown"
        private const val KEY_NEW_OVERLAY_SHOWN = "home_guide_new_overlay_shown"
        private const val KEY_OLD_SHOWN = "home_guide_old_shown"
    }
}
