/*
 * Shows a titled tools section filled from a profile module. The title goes to a text view, and
 * the module's functions go to a QuickLinkView tagged with the PROFILE source, whose item clicks
 * reach onToolsClickListener.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.ui.QuickLinkSource
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.ProfileFrameworkInfo

class ProfileToolsView : ConstraintLayout {
    private var titleView: TextView? = null
    private var quickLinkView: QuickLinkView? = null

    /**
     * This is read only inside setData, so assign it before setData if the quick links should use
     * it.
     */
    var onToolsClickListener: ((String) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both shorter constructors delegate here, so the layout is inflated whichever constructor is
     * used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    fun initView(context: Context) {
        val itemView = LayoutInflater.from(context).inflate(R.layout.view_profile_tools, this, true)
        titleView = itemView.findViewById(R.id.tv_tools_title)
        quickLinkView = itemView.findViewById(R.id.ql_module)
    }

    fun setData(moduleInfo: ProfileFrameworkInfo.ModuleInfo) {
        titleView?.text = moduleInfo.title
        quickLinkView?.setData(moduleInfo.functions, QuickLinkSource.PROFILE)
        quickLinkView?.setOnItemClickListener(onToolsClickListener)
    }
}
