/*
 * Rectangle indicator that inherits all page tracking and layout from BaseIndicator, overriding
 * neither measuring nor drawing.
 */
package com.tmall.campus.ui.widget.banner.indicator

import android.content.Context
import android.util.AttributeSet

class RectIndicator @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defAttrStyle: Int = 0
) : BaseIndicator(context, attributeSet, defAttrStyle) {

}
