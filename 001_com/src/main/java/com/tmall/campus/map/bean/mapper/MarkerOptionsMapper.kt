/*
 * Turns a MarkerInfo into map MarkerOptions. It picks a drawable for the marker type, shows it in
 * an ImageView sized from the info, and renders that view as the marker icon. The list index
 * passed in becomes the marker's period, and the callout content becomes its snippet.
 */
package com.tmall.campus.map.bean.mapper

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.tmall.campus.map.R
import com.tmall.campus.map.bean.MarkerInfo
import com.tmall.campus.map.bean.MarkerType
import com.tmall.campus.utils.BaseMapper
import com.tmall.campus.utils.extensions.dp

class MarkerOptionsMapper(@JvmField val context: Context) :
    BaseMapper<MarkerOptions, MarkerInfo>() {

    override fun transform(data: MarkerInfo, index: Int): MarkerOptions {
        // A type that matches no case, or a null type, gives null here and is drawn with the
        // parking icon below.
        val iconResource = when (data.type) {
            MarkerType.START.value -> R.drawable.ic_start
            MarkerType.END.value -> R.drawable.ic_end
            MarkerType.VEHICLE.value -> R.drawable.ic_vehicle
            MarkerType.PARKING.value -> R.drawable.ic_parking
            MarkerType.NO_STOPPING.value -> R.drawable.ic_no_parking
            MarkerType.SCOOTER.value -> R.drawable.ic_scooter
            MarkerType.NO_RUNNING.value -> R.drawable.ic_no_running
            MarkerType.BICYCLE.value -> R.drawable.ic_bicycle
            MarkerType.CABINET.value -> R.drawable.ic_cabinet
            MarkerType.CHANGE_CAR_PARKING.value -> R.drawable.ic_change_car_parking
            else -> null
        }
        val imageView = ImageView(context).apply {
            // The size is set only when both width and height are present, each converted from dp
            // to pixels; otherwise layoutParams is set to null.
            layoutParams = data.width?.toInt()?.let { width ->
                data.height?.toInt()?.let { height ->
                    ViewGroup.LayoutParams(width.dp.toInt(), height.dp.toInt())
                }
            }
            setImageResource(iconResource ?: R.drawable.ic_parking)
        }
        // The view is rendered into a bitmap here, so its size and image must already be set.
        val icon = BitmapDescriptorFactory.fromView(imageView)
        // The marker is never draggable. Its position comes straight from the info's latitude and
        // longitude.
        return MarkerOptions()
            .icon(icon)
            .period(index)
            .snippet(data.callout?.content)
            .position(LatLng(data.latitude, data.longitude))
            .draggable(false)
    }
}
