/*
 * Event wrapping one integer scroll state; two events with the same state compare equal.
 */
package com.tmall.campus.community.community.bean

data class ScrollStateEvent(val state: Int)
