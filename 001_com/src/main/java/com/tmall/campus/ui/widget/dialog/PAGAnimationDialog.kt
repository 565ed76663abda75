/*
 * Plays one PAG animation in a full-screen dialog fragment. The dialog closes itself when playback
 * ends or when the root view is tapped. The file path and full-screen flag travel through
 * arguments and are read in onCreate, so they are set before initView passes them to PAGPlayView.
 * The window background, the dim amount and the status bar are all made transparent, so only the
 * animation is visible.
 */
package com.tmall.campus.ui.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.fragment.app.FragmentManager

import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.widget.PAGPlayView

/**
 * description：PAG动画
 */
class PAGAnimationDialog : BaseDialogFragment() {

    /**
     * When null, nothing is played and the dialog stays until the root view is tapped.
     */
    private var pagPath: String? = null

    private var isFullScreen: Boolean = false

    private lateinit var pagPlayView: PAGPlayView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pagPath = it.getString(ARG_PAG_PATH)
            isFullScreen = it.getBoolean(FULL_SCREEN)
        }
        // DialogFragment styles must be set before onCreateDialog runs, which is why this is done
        // in onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun getDialogLayoutId(): Int = R.layout.dialog_pag_animation

    override fun initView() {
        pagPlayView = rootView.findViewById(R.id.pag_play_view)
        // The listener is registered before the path is set.
        pagPlayView.setOnPAGPlayEndListener { dismiss() }
        pagPath?.apply {
            pagPlayView.setPAGPath(this, isFullScreen)
        }
        rootView.setOnClickListener {
            dismiss()
        }
    }

    override fun getDialogBackground(): Drawable {
        dialog?.window?.setDimAmount(0f)
        return ColorDrawable(Color.TRANSPARENT)
    }

    override fun getStatusBarColor(): Int = Color.TRANSPARENT

    fun show(fragmentManager: FragmentManager) {
        // Shows the dialog under a fixed tag.
        show(fragmentManager, "PAGAnimationDialog")
    }

    companion object {
        private const val ARG_PAG_PATH = "pag_path"
        private const val FULL_SCREEN = "fullScreen"

        /**
         * Both parameters default, so newInstance() builds a dialog with no path and
         * non-full-screen playback.
         */
        fun newInstance(pagPath: String? = null, isFullScreen: Boolean = false) =
            PAGAnimationDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_PAG_PATH, pagPath)
                    putBoolean(FULL_SCREEN, isFullScreen)
                }
            }
    }
}
