/*
 * Converts a PolylineInfo into PolylineOptions with LatLng points, an RGBA color reordered to
 * ARGB, and a width.
 */
package com.tmall.campus.map.bean.mapper

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolylineOptions
import com.tmall.campus.map.bean.PolylineInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.BaseMapper
import com.tmall.campus.utils.ResourceUtils

class PolylineOptionsMapper : BaseMapper<PolylineOptions, PolylineInfo>() {
	override fun transform(data: PolylineInfo, index: Int): PolylineOptions {
		val points: MutableList<LatLng> = mutableListOf()
		data.points?.forEach {
			points.add(LatLng(it.latitude, it.longitude))
		}
		// A null color is passed straight to safeParseColor. A missing width defaults to 10, and a
		// given width is used without dp conversion.
		return PolylineOptions().color(
			Resource.safeParseColor(data.color?.let { ResourceUtils.rgbaToArgb(it) })
		).addAll(points).width(
			data.width?.toFloat() ?: 10f
		)
	}
}
