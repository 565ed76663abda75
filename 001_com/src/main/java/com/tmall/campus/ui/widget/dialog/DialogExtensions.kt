package com.tmall.campus.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone

/**
 * Builds and shows a plain AlertDialog from the same confirm layout that ConfirmDialog uses, with
 * no fragment involved. Each text part is shown only when it is not blank, and each button runs
 * its callback and then dismisses the dialog.
 */
fun showAlertDialog(
    context: Context,
    title: String? = null,
    content: CharSequence? = null,
    positiveText: String? = null,
    negativeText: String? = null,
    positiveCallback: (() -> Unit)? = null,
    negativeCallback: (() -> Unit)? = null,
) {
    val builder = AlertDialog.Builder(context, R.style.Dialog)
    val mAlertDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_base_confirm, null)
    val mTvTitle: TextView = mAlertDialogView.findViewById(R.id.tv_dialog_title)
    val mTvContent: TextView = mAlertDialogView.findViewById(R.id.tv_dialog_content)
    val rightIconTextTv: TextView = mAlertDialogView.findViewById(R.id.tv_positive)
    val leftIconTextTv: TextView = mAlertDialogView.findViewById(R.id.tv_negative)
    // isNotBlank also hides text made only of whitespace, unlike the empty check in ConfirmDialog;
    // a title of " " is hidden here.
    if (title?.isNotBlank() == true) {
        mTvTitle.text = title
    } else {
        mTvTitle.gone()
    }
    if (content?.isNotBlank() == true) {
        mTvContent.text = content
    } else {
        mTvContent.gone()
    }
    if (positiveText?.isNotBlank() == true) {
        rightIconTextTv.text = positiveText
    } else {
        rightIconTextTv.gone()
    }
    if (negativeText?.isNotBlank() == true) {
        leftIconTextTv.text = negativeText
    } else {
        leftIconTextTv.gone()
    }

    builder.setView(mAlertDialogView)
    // A back press closes the dialog without calling either callback.
    builder.setCancelable(true)
    val dialog: AlertDialog = builder.create()
    // The listeners are attached after create() because they need the dialog instance in order to
    // dismiss it.
    rightIconTextTv.setOnClickListener {
        positiveCallback?.invoke()
        dialog.dismiss()
    }
    leftIconTextTv.setOnClickListener {
        negativeCallback?.invoke()
        dialog.dismiss()
    }
    dialog.show()
}
