@file:JvmName("ClipScanDeviceKt")

package tmall.campus.and.cliprecorder.bean

/** 设备是否已绑定（bindStatus 为 1）。*/
fun ClipScanDevice.isBound(): Boolean = bindStatus == 1
