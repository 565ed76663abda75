package com.tmall.campus.scancode.widget

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/**
 * The camera preview surface of the scanner.
 */
class APTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr)
