/*
 * Shows a result dialog listing benefits after signing. A caller passes the list to create before
 * showing the dialog. initView binds the views and wires the confirm button to dismiss. startWork
 * then fills those views, so it relies on initView having run first. Each non-null benefit
 * description becomes an inflated tag inside tagContainer.
 */
package com.tmall.campus.members.unionpay

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.tmall.campus.members.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

class SignSuccessDialog : BaseDialogFragment() {

    companion object {
        fun create(benefitItemList: List<BenefitItemInfo?>?) =
            SignSuccessDialog()
                .apply { this.benefitItemList = benefitItemList }
    }

    private var benefitItemList: List<BenefitItemInfo?>? = null

    private lateinit var tagContainer: ViewGroup
    private lateinit var contentTv: TextView
    private lateinit var confirmBtn: TextView

    override fun getDialogLayoutId(): Int =
        R.layout.dialog_unionpay_sign_success

    override fun initView() {
        tagContainer = rootView.findViewById(R.id.tag_container)
        contentTv = rootView.findViewById(R.id.tv_dialog_content)
        confirmBtn = rootView.findViewById(R.id.confirm_button)
        confirmBtn.setOnClickListener { dismiss() }
    }

    override fun initData() {

    }

    /**
     * Inflates one tag with attachToRoot false, so the parent only supplies layout params, then
     * adds it by hand. Because the container is made visible here, it shows from the first added
     * tag.
     */
    private fun createTagTextView(text: String) {
        val inflater = LayoutInflater.from(context)
        val parent = tagContainer
        val view =
            inflater.inflate(R.layout.dialog_item_tag_view, parent, false)
        view.findViewById<TextView>(R.id.content_tv).text = text
        tagContainer.addView(view)
        tagContainer.visible()
    }

    override fun startWork() {
        val list = benefitItemList
        // A null or empty list hides the tags and shows the empty text. Otherwise the tips text is
        // set even if every entry or description is null, e.g. [null] adds no tag.
        if (list.isNullOrEmpty()) {
            tagContainer.gone()
            contentTv.text = getString(R.string.union_pay_benefit_empty)
        } else {
            contentTv.text = getString(R.string.union_pay_benefit_tips)
            list.forEach {
                val benefitDesc = it?.benefitDesc
                if (benefitDesc != null) {
                    createTagTextView(benefitDesc)
                }
            }
        }
    }
}
