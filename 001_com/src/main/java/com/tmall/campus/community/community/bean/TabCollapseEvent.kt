/*
 * Event object carrying a single float progress for tab collapsing.
 */
package com.tmall.campus.community.community.bean

data class TabCollapseEvent(val progress: Float)
