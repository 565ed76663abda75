/*
 * Sets how an Activity's status bar looks: its color, whether content is laid out under it, and
 * whether its text and icons are dark. setStatusBarDarkTheme picks a type from OSUtils and
 * setStatusBarFontIconDark dispatches on it. The MIUI type uses reflection on vendor window APIs,
 * and the other types use the View light-status-bar flag. The height helpers read either the
 * window's visible frame or the system status_bar_height dimension.
 */
package com.tmall.campus.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import java.lang.reflect.Field
import java.lang.reflect.Method

@Suppress("unused")
object StatusBarUtil {
    const val TAG = "StatusBarUtil"
    const val TYPE_M = 0
    const val TYPE_MIUI = 1
    const val TYPE_FLYME = 2

    /**
     * 修改状态栏颜色
     *
     * @param colorId 颜色
     */
    fun setStatusBarColor(activity: Activity, colorId: Int) {
        // Takes a color value, not a resource id, and writes it straight to Window.statusBarColor.
        activity.window.statusBarColor = colorId
    }


    /**
     * 设置状态栏全透明
     */
    @JvmStatic
    fun setTranslucentStatus(activity: Activity) {
        // Assigning systemUiVisibility replaces every flag, so a light-status-bar flag set earlier
        // is cleared here and comes back only if setStatusBarDarkTheme runs afterwards.
        val window = activity.window
        val decorView = window.decorView
        // 设置Activity状态栏可见，并使界面保持布局稳定(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        // 同时设置View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN，使内容延伸到状态栏下方
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        //需要设置这个flag contentView才能延伸到状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT // 透明
    }
    @JvmStatic
    fun setNoTranslucentStatus(activity: Activity) {
        // Same as setTranslucentStatus but without LAYOUT_FULLSCREEN, so content stays below the
        // bar while the bar is drawn transparent. It also overwrites every other visibility flag.
        val window = activity.window
        val decorView = window.decorView
        // 去掉 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN flag
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT // 透明
    }

    /**
     * 根据当前界面的背景色判断，设置状态栏文字及图标颜色
     * 目前区分MIUI、Flyme及其他系统
     *
     * @param dark true：亮色，即状态栏文字及图标为深色，false：暗色，即状态栏文字及图标为浅色
     */
    fun setStatusBarDarkTheme(activity: Activity, dark: Boolean) {
        // MIUI is checked before Flyme; Flyme and every other system end in the same flag-based
        // path.
        if (OSUtils.isMiui) {
            setStatusBarFontIconDark(activity, TYPE_MIUI, dark)
        } else if (OSUtils.isFlyme()) {
            setStatusBarFontIconDark(activity, TYPE_FLYME, dark)
        } else {//其他情况
            setStatusBarFontIconDark(activity, TYPE_M, dark)
        }
    }

    /**
     * 按系统类型设置状态栏字体及图标颜色
     *
     * @param activity 呼起浮窗界面
     * @param type     类型
     * @param dark     是否把状态栏字体及图标颜色设置为深色
     */
    fun setStatusBarFontIconDark(
        activity: Activity,
        type: Int,
        dark: Boolean
    ) {
        // A type other than the three constants leaves the window unchanged.
        when (type) {
            TYPE_MIUI -> {
                setMiuiUI(activity, dark)
            }
            TYPE_FLYME -> {
                setCommonUI(activity, dark)
            }
            TYPE_M -> {
                setCommonUI(activity, dark)
            }
            else -> {}
        }
    }

    /**
     * 通过 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 设置状态栏字体及图标颜色
     *
     * @param activity 呼起浮窗界面
     * @param dark     是否把状态栏字体及图标颜色设置为深色
     */
    fun setCommonUI(activity: Activity, dark: Boolean) {
        val window = activity.window
        val decorView = window.decorView
        // Read-modify-write keeps the other visibility flags: for dark=true the LIGHT_STATUS_BAR
        // bit is ORed in, and for false it is masked out with its inverse.
        val systemUi = decorView.systemUiVisibility
        val setSystemUi = if (dark) {
            systemUi or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            systemUi and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        if (decorView.systemUiVisibility != setSystemUi) {
            decorView.systemUiVisibility = setSystemUi
        }
    }

    /**
     * 设置状态栏图标为深色和miui特定的文字风格
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    @SuppressLint("PrivateApi")
    fun setMiuiUI(activity: Activity, dark: Boolean) {
        val window = activity.window
        // Reads the flag value from android.view.MiuiWindowManager$LayoutParams and calls
        // Window.setExtraFlags by reflection. It passes the flag as both arguments to set it, and
        // 0 with the flag to clear it.
        try {
            val clazz: Class<*> = window.javaClass
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParams)
            val extraFlagField: Method = clazz.getDeclaredMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            extraFlagField.isAccessible = true
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag) // 状态栏透明且黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag) // 清除黑色字体
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs whether or not reflection worked, so the standard LIGHT_STATUS_BAR bit is
            // always set or cleared too. For dark it also clears FLAG_TRANSLUCENT_STATUS and draws
            // system bar backgrounds.
            if (dark) {
                //开启状态栏文字黑色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                val oldUi = window.decorView.systemUiVisibility
                val newUi = oldUi or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.decorView.systemUiVisibility = newUi
            } else {//清除黑色字体
                val oldUi = window.decorView.systemUiVisibility
                val newUi = oldUi and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                window.decorView.systemUiVisibility = newUi
            }
        }
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     *
     * @param activity 呼起浮窗界面
     * @param dark     是否把状态栏字体及图标颜色设置为深色
     */
    fun setFlymeUI(activity: Activity, dark: Boolean) {
        // Reads the static dark-icon constant with a null receiver and the per-window meizuFlags
        // field from the current attributes, then flips that bit. Assigning window.attributes back
        // applies the change, and exceptions are only printed.
        try {
            val window = activity.window
            val lp = window.attributes
            val dfield: Field = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val mzfield: Field = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            dfield.isAccessible = true
            mzfield.isAccessible = true
            val darkFlag = dfield.getInt(null) //获取FLAG_DARK_STATUS_BAR_ICON的值
            val oldFlags = mzfield.getInt(lp) //获取原有的meizuFlags的值
            if (dark) {
                mzfield.setInt(lp, oldFlags or darkFlag) //将原有的meizuFlags跟FLAG_DARK_STATUS_BAR_ICON相或，来标记MEIZU_FLAG_DARK_STATUS_BAR_ICON所对应的二进制位。
            } else {
                mzfield.setInt(lp, oldFlags and darkFlag.inv()) //将原有的meizuFlags跟FLAG_DARK_STATUS_BAR_ICON取反再相与，来清除FLAG_DARK_STATUS_BAR_ICON所对应的二进制位。
            }
            window.attributes = lp
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(activity: Activity): Int {
        // Returns the top of the window's visible display frame, which depends on the current
        // window layout; getStatusBarH reads the system dimension instead.
        val rect = Rect()
        val decorView = activity.window.decorView
        decorView.getWindowVisibleDisplayFrame(rect)
        return rect.top
    }

    @SuppressLint("InternalInsetResource")
    fun getStatusBarH(activity: Activity): Int {
        var statusBarHeight = 0
        // An id of 0 means the framework resource was not found, so 0 is returned.
        val identifier = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (identifier > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = activity.resources.getDimensionPixelSize(identifier)
        }
        return statusBarHeight
    }
}
