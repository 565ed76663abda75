/*
 * Specializes the generic text tab layout for LocationInfo items, so each tab is labelled from its
 * location.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.util.AttributeSet
import com.tmall.campus.ui.bean.FindPartnerResourceCode.LocationInfo
import com.tmall.campus.ui.widget.community.TextTabLayout

class CommunityTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextTabLayout<LocationInfo>(context, attrs, defStyle) {

    /**
     * Passes locationName through unchanged, so a null name is handed on as null.
     */
    override fun getTabText(tabContent: LocationInfo): String? {
        return tabContent.locationName
    }
}
