/*
 * Carries one flag saying whether a scroll moved downward.
 */
package com.tmall.campus.home.main.bean

data class ScrollEvent(val downward: Boolean)
