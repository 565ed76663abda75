/*
 * Shows a full-screen loading dialog that cannot be cancelled and plays a PAG animation from the
 * app assets; playback starts in initView and stops in onDestroy.
 */
package com.tmall.campus.ui.widget.dialog

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.util.Resource
import org.libpag.PAGView

class FullScreenLoadingDialogFragment : BaseDialogFragment() {

    var pagLoading: PAGView? = null

    companion object {
        fun newInstance(
        ): FullScreenLoadingDialogFragment{
            return FullScreenLoadingDialogFragment()
        }
    }

    override fun getDialogLayoutId(): Int = R.layout.view_fullscreen_loading

    override fun initView() {
        // A back press cannot close it, so whoever shows it has to dismiss it.
        setCancelable(false)
        pagLoading = rootView.findViewById<PAGView>(R.id.pag_loading)
        pagLoading?.setRepeatCount(-1)
        pagLoading?.setPath("assets://pag/loading.pag")
        pagLoading?.play()
    }

    override fun getDialogBackground(): Drawable =
        ColorDrawable(Resource.getColor(R.color.cb_loading_bg))

    override fun onDestroy() {
        // Playback is stopped before super.onDestroy, so the animation is halted while the view is
        // still held.
        pagLoading?.stop()
        super.onDestroy()
    }

    override fun initData() {}

    override fun startWork() {}
}
