/*
 * A fixed-height header view that inflates its label layout into itself, then sizes itself to the
 * parent's full width and the dp_46 dimension in height.
 */
package com.tmall.campus.home.store.associated

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

class AssociateStoreLabel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // With attachToRoot true, inflate returns this view, so apply sets this label's own layout
        // params.
        LayoutInflater.from(context).inflate(com.tmall.campus.home.R.layout.label_associated_store, this, true)
            .apply {
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    Resource.getDimens(R.dimen.dp_46).toInt()
                )
            }
    }
}
