/*
 * Returns true only when cached find-tab page info exists and
 * CommunityUtils.isPartnerSquareAndFindTab() also holds.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostTabType

private fun hasCacheCheck(): Boolean {
    val cachedPageInfo = CommunityUtils.getCommunityPageInfo(PostTabType.FIND_TAB.type)
    return cachedPageInfo != null && CommunityUtils.isPartnerSquareAndFindTab()
}
