/*
 * Wraps PAGView so that any exception thrown while flushing is caught and reported to the caller
 * as a false return.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import org.libpag.PAGView

class FixedPAGView : PAGView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context, attributeSet, defStyle
    )

    /**
     * Only Exception subclasses are caught; Errors still propagate.
     */
    override fun flush(): Boolean {
        return try {
            super.flush()
        } catch (e: Exception) {
            false
        }
    }
}
