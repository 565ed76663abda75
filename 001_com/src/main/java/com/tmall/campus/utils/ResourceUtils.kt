package com.tmall.campus.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

object ResourceUtils {
    /**
     * 通过上下文，将一个 PX 转换为 DIP 。
     * @param context 上下文。
     * @param pxValue 待转换的数值。
     * @return 转换完成的数值。
     */
    fun px2dip(context: Context, pxValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest value. At density 2.0, 15 px becomes
        // (7.5 + 0.5) = 8 dp.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * DIP to PX.
     * 通过上下文，将一个 DIP 转换为 PX 。
     * @param context 上下文。
     * @param dip 待转换的数值。
     * @return 转换完成的数值。
     */
    fun dip2px(context: Context, dip: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dip * scale + 0.5f).toInt()
    }

    fun dip2px(context: Context, dip: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dip * scale + 0.5f).toInt()
    }

    /**
     * 通过上下文，将一个 PX 转换为 SP 。
     * @param context 上下文。
     * @param px 待转换的数值。
     * @return 转换完成的数值。
     */
    fun px2sp(context: Context, px: Float): Int {
        // Uses `scaledDensity`, so the user's font size setting is included in the result.
        val scale = context.resources.displayMetrics.scaledDensity
        return (px / scale + 0.5f).toInt()
    }

    /**
     * 根据资源名获取对应资源 Id 。
     * @param context 上下文。
     * @param name 文件名称。
     * @return 返回对应资源 ID 。
     */
    fun getLayoutResId(context: Context, name: String?): Int {
        return getResId(context, "layout", name)
    }

    /**
     * 根据资源名获取对应资源 Id 。
     * @param context 上下文。
     * @param name 文件名称。
     * @return 返回对应资源 ID 。
     */
    fun getDrawableResId(context: Context, name: String?): Int {
        return getResId(context, "drawable", name)
    }

    /**
     * 根据资源名获取对应资源 Id 。
     * @param context 上下文。
     * @param name 文件名称。
     * @return 返回对应资源 ID 。
     */
    fun getStringResId(context: Context, name: String?): Int {
        return getResId(context, "string", name)
    }

    /**
     * 根据资源名获取对应资源 Id 。
     * @param context 上下文。
     * @param name 文件名称。
     * @return 返回对应资源 ID 。
     */
    fun getStyleResId(context: Context, name: String?): Int {
        return getResId(context, "style", name)
    }

    /**
     * 根据资源名获取对应资源 Id 。
     * @param context 上下文。
     * @param name 文件名称。
     * @return 返回对应资源 ID 。
     */
    fun getIdResId(context: Context, name: String?): Int {
        return getResId(context, "id", name)
    }

    /**
     * 根据资源名获取对应资源 Id 。
     * @param context 上下文。
     * @param name 文件名称。
     * @return 返回对应资源 ID 。
     */
    fun getDimenResId(context: Context, name: String?): Int {
        return getResId(context, "dimen", name)
    }

    /**
     * 根据资源名获取对应资源 Id 。
     * @param context 上下文。
     * @param name 文件名称。
     * @return 返回对应资源 ID 。
     */
    fun getColorResId(context: Context, name: String?): Int {
        return getResId(context, "color", name)
    }

    /**
     * 根据资源名获取对应资源 Id 。
     * @param context 上下文。
     * @param type 资源类型名称。
     * @param name 文件名称。
     * @return 返回对应资源 ID 。
     */
    fun getResId(context: Context, type: String?, name: String?): Int {
        // `getIdentifier` returns 0 when no resource with that name and type exists.
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    fun getConfig(context: Context, key: String?): String? {
        val resources = context.getResources()
        val identifier: Int = resources.getIdentifier(key, "string", context.getPackageName())
        // Returns null, rather than an id of 0, when the string resource is missing.
        return if (identifier == 0) null else resources.getString(identifier)
    }

    /**
     * 将 #RRGGBBAA 格式的颜色转换为 #AARRGGBB
     */
    fun rgbaToArgb(rgba: String): String {
        var argb: String = rgba
        // Only 9-character input is reordered; anything else is returned unchanged. For example,
        // "#11223344" becomes "#44112233".
        if (rgba.length == 9) {
            val alpha: String = rgba.substring(0, 1)
            val alphaValue: String = rgba.substring(7, 9)
            val rgb: String = rgba.substring(1, 7)
            argb = alpha + alphaValue + rgb
        }
        return argb
    }

    /**
     * 转化dp的适配值
     *
     * @param context context
     * @return float
     */
    fun getScreenWidthDp(context: Context): Float {
        var scalingRatio: Float = context.getResources().getDisplayMetrics().density
        // A density of 0 or less is treated as 1, so the division cannot fail or flip sign.
        if (scalingRatio <= 0) {
            scalingRatio = 1F
        }
        // Unlike `px2dip`, this returns a Float. The 0.5 is added but the result is not truncated.
        return context.getResources().getDisplayMetrics().widthPixels / scalingRatio + 0.5F
    }


    /**
     * 获取屏幕高度 dp 值
     *
     * @param context context
     * @return float
     */
    fun getScreenHeightDp(context: Context): Float {
        return px2dip(context, context.getResources().getDisplayMetrics().heightPixels).toFloat()
    }

    /**
     * 获取包含导航条的屏幕高度 dp 值
     * @param context
     * @return
     */
    fun getRealScreenHeightDp(context: Context): Int {
        val metrics = DisplayMetrics()
        val windowManager: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // From API level R, the context's display is used. If the context has no display (a
        // non-visual context such as the application's throws), the metrics stay at zero and the
        // result is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try { context.getDisplay() } catch (e: UnsupportedOperationException) { null }?.getRealMetrics(metrics)
        } else {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        }
        return px2dip(context, metrics.heightPixels)
    }




    /**
     * Uses the app context's density and truncates without rounding. At density 2.75, 3 dp becomes
     * 8 px.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics: DisplayMetrics =
            AppInfo.getAppContext().getResources().getDisplayMetrics()
        return (dp * displayMetrics.density).toInt()
    }

    fun dp2px(dp: Int): Int {
        // Uses system resources rather than an app context, and rounds to the nearest pixel.
        val scale: Float = Resources.getSystem().displayMetrics.density
        return (dp * scale + 0.5F).toInt()
    }
}
