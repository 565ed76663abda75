/*
 * Builds a custom info window for a map marker from the callout style in a MarkerInfo. The
 * marker's period, minus 10000, is its index in originMarkers. Missing callout fields fall back to
 * a 5dp radius, 7dp padding, a translucent black background and white text. Colors pass through
 * rgbaToArgb before parsing. getInfoContents returns null, so the whole window comes from
 * getInfoWindow.
 */
package com.tmall.campus.map.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.tmall.campus.map.R
import com.tmall.campus.map.bean.MarkerInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ResourceUtils
import com.tmall.campus.utils.extensions.dp

class CInfoWindowAdapter(val context: Context) : AMap.InfoWindowAdapter {

    companion object {
        const val TAG = "CInfoWindowAdapter"
    }

    override fun getInfoWindow(marker: Marker?): View? {
        Log.d(TAG, "getInfoWindow: $marker ${marker?.period}")
        var period = marker?.period ?: 0
        // period 减去 10000 即为 originMarkers 中对应 MarkerInfo 的下标
        period -= 10000
        // For example, a marker with period 10002 reads originMarkers[2].
        val markerInfo = originMarkers[period]
        val radius = (markerInfo.callout?.borderRadius ?: 5).dp
        val padding = (markerInfo.callout?.padding ?: 7).dp
        // The fallback #CC000000 is black with alpha 0xCC, which is about 80% opacity.
        val color = markerInfo.callout?.bgColor?.let { ResourceUtils.rgbaToArgb(it) } ?: "#CC000000"
        val bgColor = Resource.safeParseColor(color)
        val textColor = Resource.safeParseColor(markerInfo.callout?.color?.let { ResourceUtils.rgbaToArgb(it) }
            ?: "#FFFFFF")
        val content = markerInfo.callout?.content

        // 创建一个 Drawable 并设置背景色和圆角半径
        val backgroundDrawable = GradientDrawable().apply {
            setColor(bgColor)
            // Eight values give an x and y radius for each of the four corners; they are all
            // equal, so every corner is rounded the same.
            cornerRadii = floatArrayOf(
                radius, radius,
                radius, radius,
                radius, radius,
                radius, radius
            )
        }

        // The view is inflated with no parent, so the root's XML layout params are not applied;
        // the padding is set in code instead.
        val infoWindowView: View = LayoutInflater.from(context).inflate(R.layout.view_info_window, null).apply {
            // The pixel value is truncated; for example, 7dp at density 2.5 is 17.5, which becomes
            // 17.
            val paddingPx = padding.toInt()
            setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
        }
        val tvContent = infoWindowView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = content
        tvContent.setTextColor(textColor)
        infoWindowView.background = backgroundDrawable

        return infoWindowView
    }

    override fun getInfoContents(marker: Marker?): View? {
        return null
    }
}
