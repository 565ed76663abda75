/*
 * Converts a PolygonInfo into PolygonOptions. Its points become LatLng vertices. Its colors arrive
 * as RGBA strings and are reordered to ARGB before they are parsed.
 */
package com.tmall.campus.map.bean.mapper

import android.graphics.Color
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolygonOptions
import com.tmall.campus.map.bean.PolygonInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.BaseMapper
import com.tmall.campus.utils.ResourceUtils
import com.tmall.campus.utils.extensions.dp

class PolygonOptionsMapper : BaseMapper<PolygonOptions, PolygonInfo>() {
	override fun transform(data: PolygonInfo, index: Int): PolygonOptions {
		val points: MutableList<LatLng> = mutableListOf()
		// A null points list leaves the polygon with no vertices.
		data.points?.forEach {
			points.add(LatLng(it.latitude, it.longitude))
		}
		// A missing fill color gives 0, a transparent fill. A given stroke width goes through dp,
		// but a missing one defaults to a plain 10. A missing stroke color defaults to blue.
		return PolygonOptions().addAll(points).fillColor(
			data.fillColor?.let { Resource.safeParseColor(ResourceUtils.rgbaToArgb(it)) } ?: 0
		).strokeWidth(data.strokeWidth?.let { it.dp } ?: 10f).strokeColor(
			data.strokeColor?.let { Resource.safeParseColor(ResourceUtils.rgbaToArgb(it)) } ?: Color.BLUE
		)
	}
}
