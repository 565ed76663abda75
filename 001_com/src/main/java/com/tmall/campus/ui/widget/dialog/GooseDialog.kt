/*
 * Shows a full-screen dialog built from one GooseInfo record. onCreate inflates the layout, then
 * fills the view fields, wires the clicks and binds the text, in that order, because the later
 * steps read the lateinit views. Building the views logs an exposure event that carries the
 * record's fields as a map. The close icon only dismisses the dialog. The action button dismisses
 * it, logs a click and, when a navigator service and a jump URL are both present, opens that URL.
 */
package com.tmall.campus.ui.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.didi.drouter.api.DRouter
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.bean.GooseInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.utils.extensions.setHighlight

/**
 * description：循环弹窗
 */
class GooseDialog(activity: Activity, private val gooseInfo: GooseInfo) :
    Dialog(activity, R.style.FullScreenDialogTheme) {
    /**
     * These are assigned in initView during onCreate; reading one before the dialog is created
     * throws UninitializedPropertyAccessException.
     */
    lateinit var clLoopContainer: ConstraintLayout
    lateinit var ivClose: ImageView
    lateinit var tvInfo: TextView
    lateinit var tvGoose: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before content is added, so this must
        // stay above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loop)
        // Listeners and binding dereference the fields set here, so initView must run first.
        this.initView()
        this.setupClickListeners()
        this.bindData()
    }

    private fun initView() {
        clLoopContainer = this.findViewById(R.id.cl_loop_container)
        ivClose = this.findViewById(R.id.iv_close)
        tvInfo = this.findViewById(R.id.tv_info)
        tvGoose = this.findViewById(R.id.tv_goose)
        // The exposure is logged once per onCreate, not once per show.
        Logger.customExposure(
            BlockEnum.PAGE_GOOSE_POP_UP.block,
            "",
            "",
            BeanUtils.beanToMap(gooseInfo)
        )
    }

    private fun setupClickListeners() {
        this.ivClose.setOnThrottleClickListener {
            this.dismiss()
        }
        this.tvGoose.setOnThrottleClickListener {
            this.dismiss()
            Logger.viewClick(
                BlockEnum.PAGE_GOOSE_POP_UP.block,
                BlockEnum.GOOSE_CLICK.block,
            )
            // If no INavigator is registered, or buttonJumpUrl is null, the tap only dismisses the
            // dialog and logs the click.
            DRouter.build(INavigator::class.java).getService()?.apply {
                val context = this@GooseDialog.context
                gooseInfo.buttonJumpUrl?.let {
                    Uri.parse(it)?.let { uri ->
                        this.openPage(
                            context,
                            uri
                        )
                    }
                }
            }
        }
    }

    private fun bindData() {
        // A null content becomes an empty string, and the count is passed as its text form, so a
        // count of 3 becomes "3".
        tvInfo.setHighlight(
            gooseInfo.content.orEmpty(),
            gooseInfo.count.toString(),
            "#FF8D08"
        )
        tvGoose.text = gooseInfo.buttonText
    }

    companion object {
        const val TAG = "LoopDialog"

        fun newInstance(activity: Activity, gooseInfo: GooseInfo) = GooseDialog(activity, gooseInfo)
    }

}
