/*
 * Shows a guide dialog that plays a PAG animation once and closes itself after ten seconds.
 * initView starts the animation and a main-thread timer job. dismiss() cancels that job, stops the
 * animation and stores true under "show_switch_tab_guide" before the base dismissal runs.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.community.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.libpag.PAGView

class SwitchTabGuideDialog : BaseDialogFragment() {

    private lateinit var pagGuide: PAGView
    private var showJob: Job? = null

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_switch_tab_guide
    }

    override fun initView() {
        pagGuide = rootView.findViewById(R.id.pag_guide)
        pagGuide.path = PAG_GUIDE
        // A repeat count of 1 plays the animation once; the stop and reset on dismiss handle any animation
        // still running.
        pagGuide.setRepeatCount(1)

        pagGuide.safePlay()

        // 10秒后自动关闭引导
        showJob = rootView.context.launch(Dispatchers.Main) {
            delay(10 * 1000)
            // This calls the overridden dismiss below, so the timed close also cancels the job,
            // resets the animation and writes the preference.
            dismiss()
        }
    }

    override fun canCancelableOutside(): Boolean {
        return true
    }

    override fun dismiss() {
        // Cancelling here stops the pending timer from calling dismiss() a second time after a
        // manual close.
        showJob?.cancel()
        showJob = null
        // Relies on initView having run first, because pagGuide is lateinit and is only assigned
        // there.
        pagGuide.stopAndReset()

        KVPreferences.put("show_switch_tab_guide", true)
        super.dismiss()
    }

    companion object {
        const val PAG_GUIDE = "assets://pag/community_switch_tab_guide.pag"
    }
}
