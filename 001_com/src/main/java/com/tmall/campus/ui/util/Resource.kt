/*
 * Reads strings, drawables, colours and dimensions through the application context returned by
 * AppInfo.getAppContext, so callers need no Context of their own. Dimension getters return pixel
 * values for the current screen density. safeParseColor adds a missing '#', then parses, and falls
 * back to a default colour.
 */
package com.tmall.campus.ui.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat

import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo

object Resource {

    /**
     * 获取字符串资源
     */
    @JvmStatic
    fun getString(@StringRes resId: Int): String {
        return AppInfo.getAppContext().resources.getString(resId)
    }

    /**
     * 获取字符串资源
     */
    @JvmStatic
    fun getString(@StringRes resId: Int, content: String): String {
        return AppInfo.getAppContext().resources.getString(resId, content)
    }

    /**
     * 获取字符串资源
     */
    @JvmStatic
    fun getString(@StringRes resId: Int, vararg args: String): String {
        // A call with exactly one String argument resolves to the two-parameter overload above
        // rather than to this vararg version.
        return AppInfo.getAppContext().resources.getString(resId, *args)
    }

    /**
     * 获取图片资源
     */
    fun getDrawable(resId: Int): Drawable? {
        // No theme is passed, so theme attributes referenced by the drawable are not resolved.
        return ResourcesCompat.getDrawable(AppInfo.getAppContext().resources, resId, null)
    }

    /**
     * 获取颜色资源
     */
    fun getColor(resId: Int): Int {
        return ResourcesCompat.getColor(AppInfo.getAppContext().resources, resId, null)
    }


    /**
     * 获取单位资源
     */
    @JvmStatic
    fun getDimens(resId: Int): Float {
        // getDimension returns unrounded pixels as a float.
        return AppInfo.getAppContext().resources.getDimension(resId)
    }
    @JvmStatic
    fun getDynamicsDimens(dpValue: Int): Float {
        val context = AppInfo.getAppContext()
        val resourceName = "dp_$dpValue"
        // The resource is looked up by name at run time. A dpValue of 12 searches for "dp_12" in
        // this package's dimen resources, and any name that does not exist gives id 0.
        val resId = context.resources.getIdentifier(resourceName, "dimen", context.packageName)
        return if (resId != 0) {
            context.resources.getDimension(resId)
        } else {
            // 找不到对应的 dp 维度资源时返回 0
            0f
        }
    }

    @JvmStatic
    fun getSpDimensPixelSize(resId: Int): Float {
        // The value is rounded to whole pixels before the float conversion, unlike getSpDimens,
        // which keeps the fraction.
        return AppInfo.getAppContext().resources.getDimensionPixelSize(resId)
            .toFloat()
    }
    @JvmStatic
    fun getSpDimens(resId: Int): Float {
        return AppInfo.getAppContext().resources.getDimension(resId)
    }
    /**
     * 获取颜色资源的安全方法
     * 支持 #RRGGBB #AARRGGBB
     *
     * @param colorStr 颜色字符串
     * @param defaultColor 默认颜色
     * @return 颜色
     */
    fun safeParseColor(colorStr: String?, defaultColor: Int = 0): Int {
        if (colorStr.isNullOrEmpty()) {
            return defaultColor
        }
        // 检查是否为 6 或 8 个字符且缺少 #
        val validLength = colorStr.length == 6 || colorStr.length == 8
        if (validLength && !colorStr.startsWith("#")) {
            // "FF0000" becomes "#FF0000", which is 7 long and starts with '#', so this recursion
            // goes at most one level.
            return safeParseColor("#$colorStr", defaultColor)
        }

        val validLength2 = colorStr.length == 7 || colorStr.length == 9
        // The only inputs that reach parseColor are '#' followed by 6 or 8 characters. Something
        // like "#ABC" or "1234567" goes to the else branch, and bad hex digits make parseColor
        // throw, which returns the default.
        if (validLength2 && colorStr.startsWith("#")) {
            var result = defaultColor
            // 捕获并处理异常
            try {
                result = Color.parseColor(colorStr)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error("ui", "parse color", colorStr, "parse color error")
            }
            return result
        } else {
            Logger.error("ui", "parse color", colorStr, "invalid color format")
            return defaultColor
        }
    }
}
