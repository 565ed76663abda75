/*
 * Helpers for the external map app: checking whether it is installed, sending the user to get it,
 * and opening its route-planning screen through a custom-scheme URI. gotoAMap checks the
 * coordinates and destination name, normalises the route mode and ride type, then sends a VIEW
 * intent and swallows any launch failure.
 */
package com.tmall.campus.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.InstallAppUtil
import com.tmall.campus.utils.R
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.ui.util.Resource
import java.security.InvalidParameterException

object AMapUtils {
    /**
     * 0:驾车
    1：公交
    2：步行
    3：骑行
     */
    const val DRIVE: String = "0"
    const val BUS: String = "1"
    const val WALK: String = "2"
    const val RIDE: String = "3"
    /**
     * Ride-type values written to the URI; any rideType other than ELEBIKE is sent as BIKE.
     */
    const val BIKE: String = "bike"
    const val ELEBIKE: String = "elebike"

    /**
     * 有小米应用商店时跳转到浏览器，否则跳转应用市场
     */
    fun gotoInstallAMap() {
        // The browser intent is started from the app context, so NEW_TASK is required. If no
        // activity can handle it, a toast is shown instead.
        if (InstallAppUtil.isAppInstalled("com.xiaomi.market")) {
            try {
                val intent = Intent("android.intent.action.VIEW")
                intent.data =
                    Uri.parse("https://wap.amap.com/")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                AppInfo.getAppContext().startActivity(intent)
            } catch (e: Exception) {
                ToastUtils.showToast(Resource.getString(R.string.install_self))
            }
        } else {
            DeviceUtils.goToAppMarket(AppInfo.getAppContext(), "com.autonavi.minimap")
        }
    }

    /**
     * 是否安装高德地图
     *
     * @return true安装   false未安装
     */
    fun isInstallAMap(): Boolean {
        return InstallAppUtil.isAppInstalled("com.autonavi.minimap")
    }

    fun gotoAMap(
        context: Context,
        slat: String?,
        slon: String?,
        sname: String?,
        dlat: String?,
        dlon: String?,
        dname: String?,
        t: String?,
        rideType: String?
    ) {
        val intent =
            Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT)
        // The calling package and dev=0 form the base URI; the other parameters are appended after
        // them in the order below.
        val uriBuilder =
            Uri.parse("androidamap://route/plan/?sourceApplication=" + context.packageName + "&dev=0").buildUpon()
        // The start latitude and longitude, the destination coordinates and the destination name
        // are required. A null or blank value throws InvalidParameterException before any intent
        // is sent; only sname may be left out.
        if (slat.isNullOrBlank()) {
            throw InvalidParameterException("slat is null")
        } else {
            uriBuilder.appendQueryParameter("slat", slat)
        }
        if (slon.isNullOrBlank()) {
            throw InvalidParameterException("slon is null")
        } else {
            uriBuilder.appendQueryParameter("slon", slon)
        }
        if (!sname.isNullOrBlank()) {
            uriBuilder.appendQueryParameter("sname", sname)
        }
        if (dlat.isNullOrBlank()) {
            throw InvalidParameterException("dlat is null")
        } else {
            uriBuilder.appendQueryParameter("dlat", dlat)
        }
        if (dlon.isNullOrBlank()) {
            throw InvalidParameterException("dlon is null")
        } else {
            uriBuilder.appendQueryParameter("dlon", dlon)
        }
        if (dname.isNullOrBlank()) {
            throw InvalidParameterException("dname is null")
        } else {
            uriBuilder.appendQueryParameter("dname", dname)
        }
        // Only the four known mode codes pass through. Null or any other value falls back to RIDE,
        // so t="5" is sent as t=3.
        if (t != null) {
            when (t) {
                DRIVE -> {
                    uriBuilder.appendQueryParameter("t", t)
                }
                BUS -> {
                    uriBuilder.appendQueryParameter("t", t)
                }
                WALK -> {
                    uriBuilder.appendQueryParameter("t", t)
                }
                RIDE -> {
                    uriBuilder.appendQueryParameter("t", t)
                }
                else -> {
                    uriBuilder.appendQueryParameter("t", RIDE)
                }
            }
        }
        else {
            uriBuilder.appendQueryParameter("t", RIDE)
        }
        // For example, rideType=null gives rideType=bike, and "elebike" passes through unchanged.
        if (rideType == ELEBIKE) {
            uriBuilder.appendQueryParameter("rideType", rideType)
        }
        else {
            uriBuilder.appendQueryParameter("rideType", BIKE)
        }
        intent.data = uriBuilder.build()
        // A launch failure, such as no app handling the scheme, is ignored, so callers get no
        // signal that nothing opened; callers that need to know can check isInstallAMap
        // beforehand.
        try {
            context.startActivity(intent)
        } catch (_: Exception) {}
    }
}
