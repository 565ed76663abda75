/*
 * Attaches a KeyboardShiftHelper to a fragment, shifting the fragment's root view unless another
 * view is passed, and detaches it when the view lifecycle is destroyed. When no shift view is
 * passed and the fragment has no view, it returns null and registers nothing.
 */
@file:JvmName("KeyboardShiftHelperKt")

package com.tmall.campus.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 给 Fragment 的 view（或指定的 shiftView）注册键盘整体平移，自动绑定 viewLifecycleOwner.
 */
@JvmOverloads
fun Fragment.keepAboveKeyboard(
    anchorView: View,
    extraSpace: Int = 0,
    shiftView: View? = null,
): KeyboardShiftHelper? {
    val targetShiftView = shiftView ?: view ?: return null
    val helper = KeyboardShiftHelper(
        shiftView = targetShiftView,
        anchorView = anchorView,
        extraSpace = extraSpace,
    )
    helper.attach()
    val lifecycle = viewLifecycleOwner.lifecycle
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            helper.detach()
        }
    })
    return helper
}
