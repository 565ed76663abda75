package com.tmall.campus.map.widget

import com.tmall.campus.map.bean.MarkerInfo

/**
 * 外嵌的原始Marker列表
 */
val originMarkers: MutableList<MarkerInfo> by lazy { mutableListOf() }

/**
 * 当前地图的缩放等级
 */
var currZoomLevel: Float? = 16f
