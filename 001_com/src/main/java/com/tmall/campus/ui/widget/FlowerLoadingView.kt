/*
 * A loading indicator with two styles: a flower image inside a frame container, or a common image.
 * setLoadingStyle shows one style, hides the other and loads its drawable through the image
 * loader's load extension. No image is loaded until setLoadingStyle is called. The layout is
 * inflated into this view in the constructor. setLoadingViewBackground paints a colour resource
 * behind the whole view.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource

/**
 * @description 花式加载动画
 */
class FlowerLoadingView : ConstraintLayout {
    /**
     * inflate with attachToRoot true returns the root passed in, so this refers to this view
     * itself.
     */
    private var mRootView: View? = null
    private lateinit var ivLoading: ImageView
    private lateinit var flLoading: FrameLayout
    private lateinit var ivCommonLoading: ImageView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_flower_loading, this, true)
        ivLoading = findViewById(R.id.iv_loading)
        flLoading = findViewById(R.id.fl_loading)
        ivCommonLoading = findViewById(R.id.iv_common_loading)
    }

    /**
     * The default false picks the flower style; each call loads its drawable again.
     */
    fun setLoadingStyle(isCommon: Boolean = false) {
        if (isCommon) {
            flLoading.gone()
            ivCommonLoading.visible()
            ivCommonLoading.load(R.drawable.ic_common_loading)
        } else {
            flLoading.visible()
            ivCommonLoading.gone()
            ivLoading.load(R.drawable.ic_flower_loading)
        }
    }

    /**
     * Expects a colour resource id; any exception from the lookup is swallowed and the old
     * background stays.
     */
    fun setLoadingViewBackground(@ColorRes resId: Int) {
        try {
            mRootView?.background = ColorDrawable(Resource.getColor(resId))
        } catch (e: Exception) {
        }
    }
}
