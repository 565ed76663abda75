/*
 * Each value is read once through ConfigUtils when the object is first accessed, and the second
 * argument is used as the default.
 */
package com.tmall.campus.mesh.constant

import com.tmall.campus.configcenter.ConfigUtils

object MeshLightStatistics {
    val MESH_SCAN_TIME_OUT = ConfigUtils.readLongConfig("meshlight_scan_timeout", 15000L)

    val CONNECT_TIMEOUT_MS = ConfigUtils.readLongConfig("meshlight_connect_timeout", 15000L)

    val ACK_GROUP_ADDRESS_LIST = ConfigUtils.readStringConfig("meshlight_ack_group_list", "")

    @JvmField
    val DISCONNECT_DELAY_TIME = ConfigUtils.readLongConfig("meshlight_disconnect_delay_time", 500L)

    val CONTROL_TIMEOUT_MS = ConfigUtils.readLongConfig("meshlight_control_timeout", 5000L)
}
