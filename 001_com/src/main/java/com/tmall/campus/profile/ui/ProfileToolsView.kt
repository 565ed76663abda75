/*
 * Shows a titled tools section by inflating view_profile_tools into itself and passing a
 * ModuleInfo's functions to a QuickLinkView together with the current campus.
 */
package com.tmall.campus.profile.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfileFrameworkInfo.ModuleInfo
import com.tmall.campus.ui.QuickLinkSource
import com.tmall.campus.ui.widget.QuickLinkView
import common.base.lib.campus.CampusManager

class ProfileToolsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    ConstraintLayout(context, attrs, defStyle) {

    private var titleView: TextView? = null
    private var quickLinkView: QuickLinkView? = null
    var onToolsClickListener: ((jumpUrl: String) -> Unit)? = null

    init {
        bindViews(context)
    }

    private fun bindViews(context: Context) {
        // With attachToRoot true, inflate returns this view, so the lookups below search its newly
        // inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_profile_tools, this, true)
        titleView = view.findViewById(R.id.tv_tools_title)
        quickLinkView = view.findViewById(R.id.ql_module)
    }

    fun setData(moduleInfo: ModuleInfo) {
        titleView?.text = moduleInfo.title
        // Campus id and name are read from CampusManager at this moment; each is passed as null
        // when there is no current campus.
        quickLinkView?.setListWith(
            moduleInfo.functions,
            QuickLinkSource.PROFILE,
            CampusManager.getCurrentCampus()?.id,
            CampusManager.getCurrentCampus()?.campusName
        )
        // Passes the listener's current value, so an onToolsClickListener assigned after setData
        // is unused until setData runs again.
        quickLinkView?.setOnItemClickListener(onToolsClickListener)
    }
}
