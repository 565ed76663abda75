/*
 * Extension contract for adding and removing callbacks that receive the new window width and
 * height on resize.
 */
package com.taobao.themis.kernel.extension.instance

interface IWindowResizeExtension : IExtension {
    fun addOnWindowResizeListener(listener: OnWindowResizeListener)

    fun removeOnWindowResizeListener(listener: OnWindowResizeListener)

    interface OnWindowResizeListener {
        fun onWindowResize(width: Int, height: Int)
    }
}
