package com.tmall.campus.utils

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.view.WindowManager
import java.util.Locale

/**
 * Screen size, density, device switches (location, Bluetooth), the app store page, the storage
 * settings page, screenshot blocking and the fixed font scale.
 */
object DeviceUtils {

    private val metrics get() = AppInfo.getAppContext().resources.displayMetrics

    fun getScreenWidth(): Int = metrics.widthPixels

    val screenWidth: Int @JvmName("screenWidthProperty") get() = getScreenWidth()

    fun getScreenW(): Int = getScreenWidth()

    val screenW: Int @JvmName("screenWProperty") get() = getScreenW()

    fun getScreenHeight(): Int = metrics.heightPixels

    val screenHeight: Int @JvmName("screenHeightProperty") get() = getScreenHeight()

    fun dip2px(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()

    fun px2dip(px: Float): Int = (px / metrics.density + 0.5f).toInt()

    /** Height of the status bar in dp (0 when the system reports none). */
    val statusBarHeightInDP: Int
        get() {
            val res = AppInfo.getAppContext().resources
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) px2dip(res.getDimensionPixelSize(id).toFloat()) else 0
        }

    val language: String get() = Locale.getDefault().language

    @Suppress("DEPRECATION")
    val isBluetoothEnabled: Boolean
        get() = try {
            BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
        } catch (e: Exception) {
            false
        }

    fun isLocationEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return try {
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            false
        }
    }

    /** Opens the app store page of [appPackageName] (this app by default). */
    fun goToAppMarket(context: Context = AppInfo.getAppContext(), appPackageName: String = context.packageName) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showToast("No app store found")
        }
    }

    /** Opens the system storage page so the user can free space. */
    fun goCleanUpRom(activity: Activity?) {
        activity ?: return
        try {
            activity.startActivity(Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS))
        } catch (e: Exception) {
            try {
                activity.startActivity(Intent(Settings.ACTION_SETTINGS))
            } catch (ignored: Exception) {
                // no settings app
            }
        }
    }

    fun forbiddenScreenshot(activity: Activity?) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun resumeScreenshot(activity: Activity?) {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /** Keeps the app's text at the standard scale whatever the system font size is. */
    @Suppress("DEPRECATION")
    fun adjustFontScale(context: Context?, configuration: Configuration?) {
        if (context == null || configuration == null || configuration.fontScale == 1.0f) return
        configuration.fontScale = 1.0f
        val res = context.resources
        res.updateConfiguration(configuration, res.displayMetrics)
    }
}
