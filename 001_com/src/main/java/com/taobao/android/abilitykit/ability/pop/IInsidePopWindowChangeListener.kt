/*
 * Callback that receives the new width and height of an inner pop-up window.
 */
package com.taobao.android.abilitykit.ability.pop

interface IInsidePopWindowChangeListener {
    fun onSizeChanged(w: Int, h: Int)
}
