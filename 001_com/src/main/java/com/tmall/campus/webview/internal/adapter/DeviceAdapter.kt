/*
 * Supplies WindVane with the screen height and width by delegating both to WindVane's ScreenUtil.
 */
package com.tmall.campus.webview.internal.adapter

import android.taobao.windvane.export.adapter.IDeviceAdapter
import android.taobao.windvane.util.ScreenUtil

class DeviceAdapter : IDeviceAdapter {

    override fun getScreenHeight(): Int = ScreenUtil.getScreenHeight()

    override fun getScreenWidth(): Int = ScreenUtil.getScreenWidth()
}
