/*
 * Strategy called with an orientation value and a Configuration when the screen orientation
 * changes.
 */
package com.taobao.android.abilitykit.ability.pop

import android.content.res.Configuration

interface IScreenChangeStrategy {
    fun onOrientationChange(orientation: Int, from: Configuration)
}
