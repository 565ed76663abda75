/*
 * Lets the user choose between the "PUBLIC" and "PRIVATE" options in a bottom dialog and reports
 * the choice to a callback. Callers chain setSelectedType and setOnSelectListener before showing
 * the dialog. initView then finds both option rows, styles them once from selectedType, and wires
 * the clicks. Tapping an option fires the listener only when the choice differs from the current
 * one, and any tap or the close icon dismisses the dialog.
 */
package com.tmall.campus.ainote.detail

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tmall.campus.ainote.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.R as UiR

class NotePermissionDialog : BaseBottomDialog() {

    companion object

    /**
     * Read by updateSelection inside initView, so setSelectedType must run before the view is
     * built for the matching row to show as checked.
     */
    private var selectedType: String = "PUBLIC"
    private var onSelect: ((String) -> Unit)? = null

    override fun getDialogLayoutId(): Int = R.layout.dialog_note_permission

    override fun initData() = Unit

    override fun initView(view: View) {
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val llPublic = view.findViewById<LinearLayout>(R.id.ll_public)
        val llPrivate = view.findViewById<LinearLayout>(R.id.ll_private)

        val ivPublicIcon = view.findViewById<ImageView>(R.id.iv_public_icon)
        val tvPublicTitle = view.findViewById<TextView>(R.id.tv_public_title)
        val tvPublicDesc = view.findViewById<TextView>(R.id.tv_public_desc)
        val ivPublicCheck = view.findViewById<ImageView>(R.id.iv_public_check)

        val ivPrivateIcon = view.findViewById<ImageView>(R.id.iv_private_icon)
        val tvPrivateTitle = view.findViewById<TextView>(R.id.tv_private_title)
        val tvPrivateDesc = view.findViewById<TextView>(R.id.tv_private_desc)
        val ivPrivateCheck = view.findViewById<ImageView>(R.id.iv_private_check)

        // Styles one option row. The title and the icon tint share one colour, and only the
        // selected row shows its check mark.
        fun applyState(
            selected: Boolean,
            iconView: ImageView,
            titleView: TextView,
            descView: TextView,
            checkView: ImageView
        ) {
            val titleColor = Resource.getColor(
                if (selected) UiR.color.color_8474FF else UiR.color.color_666666
            )
            // The selected description colour is parsed from a literal hex string, while the
            // unselected one comes from resources.
            val descColor = if (selected) Resource.safeParseColor("#A99EFF")
            else Resource.getColor(UiR.color.color_999999)

            titleView.setTextColor(titleColor)
            descView.setTextColor(descColor)

            iconView.setColorFilter(titleColor)
            if (selected) checkView.visible() else checkView.gone()
        }

        fun updateSelection() {
            // Any value other than "PUBLIC" styles the private row as selected.
            val isPublicSelected = selectedType == "PUBLIC"
            applyState(
                selected = isPublicSelected,
                iconView = ivPublicIcon,
                titleView = tvPublicTitle,
                descView = tvPublicDesc,
                checkView = ivPublicCheck
            )
            applyState(
                selected = !isPublicSelected,
                iconView = ivPrivateIcon,
                titleView = tvPrivateTitle,
                descView = tvPrivateDesc,
                checkView = ivPrivateCheck
            )
        }

        // Styling runs once here. It is not re-run on click, because every option tap dismisses
        // the dialog.
        updateSelection()

        llPublic.setOnThrottleClickListener {
            onOptionClick("PUBLIC")
        }
        llPrivate.setOnThrottleClickListener {
            onOptionClick("PRIVATE")
        }
        ivClose.setOnThrottleClickListener { dismiss() }
    }

    /**
     * Choosing the option that is already selected skips the listener but still closes the dialog.
     */
    fun onOptionClick(type: String) {
        if (type != selectedType) {
            selectedType = type
            onSelect?.invoke(type)
        }
        dismiss()
    }

    /**
     * Returns this so it can be chained with setOnSelectListener. It does not restyle a view that
     * has already been built.
     */
    fun setSelectedType(type: String): NotePermissionDialog {
        selectedType = type
        return this
    }

    fun setOnSelectListener(listener: (String) -> Unit): NotePermissionDialog {
        onSelect = listener
        return this
    }
}
