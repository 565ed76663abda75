/*
 * Plain holder of a device's name, MAC, power, type, version and status, all as strings.
 */
package com.jalrebex.supriseble.bluetooth.data

class DeviceData(
    var deviceName: String, var deviceMac: String, var devicePower: String,
    var ifHasManager: String, var deviceType: String, var deviceBigType: String,
    var deviceVersion: String, var status: String
)
