/*
 * Bottom sheet that lists phone numbers as tappable rows. Tapping a row opens a call to that
 * number and closes the sheet. The numbers arrive through the fragment arguments, either as a
 * plain string list or as a serialized service-info object. initView turns whichever is present
 * into rows inflated from one item layout and inserts them ahead of the layout's existing
 * children. Tapping outside the sheet or the cancel view also dismisses it.
 */
package com.tmall.campus.messager.service

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tmall.campus.messager.R
import com.tmall.campus.messager.service.api.CustomerServiceInfo
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.setOnThrottleClickListener

class ChoosePhoneNumberDialog : BaseBottomDialog() {

    companion object {
        const val KEY_PHONE_NUMBER = "numbers"
        const val KEY_SERVICE_INFO = "CustomerServiceInfo"
        /**
         * Builds the dialog from a plain list of numbers, and each becomes one row shown as-is.
         */
        fun newInstance(numbers: ArrayList<String>) =
            ChoosePhoneNumberDialog().apply {
                arguments = Bundle().apply {
                    putStringArrayList(KEY_PHONE_NUMBER, numbers)
                }
            }

        /**
         * Builds the dialog from service info, whose customerPhoneList supplies the rows, each
         * labelled with its description. A null argument yields no rows.
         */
        fun newInstance(numbers: CustomerServiceInfo?) =
            ChoosePhoneNumberDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_SERVICE_INFO, numbers)
                }
            }
    }

    lateinit var tvCancel: TextView
    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_choose_phone_number
    }

    override fun initView(view: View) {
        tvCancel = view.findViewById(R.id.tv_cancel)
        // Rows are added straight into the root view, so they appear only when the layout root is
        // a ViewGroup. Otherwise only cancel is wired.
        if (view is ViewGroup) {
            // The list is reversed because each row is inserted at index 0. For [A, B], B goes in
            // first, then A before it, so A, B end up in their original order at the top.
            arguments?.getStringArrayList(KEY_PHONE_NUMBER)?.reversed()?.forEach {
                val textView = layoutInflater.inflate(
                    R.layout.item_phone_number,
                    view,
                    false
                ) as TextView
                textView.text = it
                textView.setOnThrottleClickListener {
                    context?.let { context ->
                        JumpPathUtils.openTelCall(context,it)
                    }
                    dismiss()
                }
                // Full width (-1 is MATCH_PARENT) and wrap-content height (-2).
                view.addView(textView, 0, ViewGroup.LayoutParams(-1, -2))

            }
            (arguments?.getSerializable(KEY_SERVICE_INFO) as? CustomerServiceInfo)?.customerPhoneList?.reversed()?.forEach {
                val textView = layoutInflater.inflate(
                    R.layout.item_phone_number,
                    view,
                    false) as TextView
                // Entries without a phone are skipped, and the row just inflated is then dropped
                // without being added.
                val phone = it?.phone ?: return@forEach
                // With phoneDesc "Hotline" and phone "123" the row reads "Hotline:123". With no
                // description it reads just "123".
                val phoneDesc = it.phoneDesc?.let { desc -> "$desc:" } ?: ""
                textView.text = phoneDesc + phone
                textView.setOnThrottleClickListener {
                    context?.let { context ->
                        JumpPathUtils.openTelCall(context, phone)
                    }
                    dismiss()
                }
                view.addView(textView, 0, ViewGroup.LayoutParams(-1, -2))

            }
        }
        tvCancel.setOnThrottleClickListener {
            dismiss()
        }
    }

    override fun initData() {
    }

    override fun canCancelableOutside(): Boolean {
        return true
    }
}
