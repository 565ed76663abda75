/*
 * Callback that receives a user's new follow status, keyed by havanaId.
 */
package com.tmall.campus.ui.widget.community

interface AttentionCallback {

    fun updateFollowView(havanaId: String, followStatus: String)
}
