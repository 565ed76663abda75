/*
 * Converts dp and sp to pixels with the system display metrics, and scales design values by the
 * screen width against a base of 375. A separate helper converts pixels to sp through
 * ResourceUtils. getCorrectDp multiplies by the application context's display density instead of
 * using Resources.getSystem().
 */
package com.tmall.campus.utils.extensions

import android.content.res.Resources
import android.util.TypedValue

import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.ResourceUtils

/**
 * dp值转为px
 */
val Float.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    )

/**
 * dp值转为px
 */
val Int.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    )

/**
 * sp值转为px
 */
val Float.sp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this,
        Resources.getSystem().displayMetrics
    )

/**
 * sp值转为px
 */
val Int.sp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    )

/**
 * dp值转为px(矫正屏幕尺寸大小)
 */
val Float.correctDp: Float
    get() {
        return try {
            val width: Int = DeviceUtils.getScreenWidth()
            // Example: with a width of 1080, 10 becomes 10 * 1080 / 375 = 28.8; screen density
            // plays no part in this path.
            this * (width.toFloat() / 375) //以375dp为基准，目前只考了width
        } catch (e: Exception) {
            // If the width lookup throws, the value falls back to the plain density-based dp
            // conversion.
            dp
        }
    }

/**
 * dp值转为px(矫正屏幕尺寸大小)
 */
val Int.correctDp: Float
    get() {
        return try {
            val width: Int = DeviceUtils.getScreenWidth()
            // Int times Float gives a Float, so there is no integer rounding; e.g. 1 with a width
            // of 750 gives 2.0.
            this * (width.toFloat() / 375) //以375dp为基准，目前只考了width
        } catch (e: Exception) {
            dp
        }
    }


/**
 * px值转为sp(矫正字体大小)
 */
val Float.correctSp: Int
    get() = ResourceUtils.px2sp(AppInfo.getAppContext(), this)

/**
 * Pixels for [dp] density-independent pixels on this device's screen.
 */
fun getCorrectDp(dp: Number): Float =
    dp.toFloat() * com.tmall.campus.utils.AppInfo.getAppContext().resources.displayMetrics.density
