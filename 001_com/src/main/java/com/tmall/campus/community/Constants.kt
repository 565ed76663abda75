/*
 * Holds the remote API name used to request community post tabs.
 */
package com.tmall.campus.community

object Constants {
    const val COMMUNITY_TAB_API = "mtop.tmall.campus.content.post.tab.get"
}
