/*
 * Holds constants only. All four flow lists begin with the same two steps, REQUEST_RANDOM_NUMBER
 * then ENCRYPTED_LINK_ESTABLISH. After that they differ in their operation step and its finishing
 * step, and activation adds GENERATE_KEY before ACTIVATE, so its flow has five steps against four
 * for the others.
 */
package com.tmall.campus.doorlock

import com.tmall.campus.doorlock.bluetooth.VocCommandType

/**
 * The lock's GATT service, the timeouts and the command sequence of each operation. The service
 * UUID can be set with the system property voc.service.uuid.
 */
object VocStatistics {
    @JvmField
    val SERVICE_UUID: String = System.getProperty("voc.service.uuid", "0000ffe0-0000-1000-8000-00805f9b34fb")

    const val SCAN_TIMEOUT = 10_000L
    const val CONNECT_TIMEOUT = 10_000L
    const val COMMUNICATION_TIMEOUT = 5_000L
    const val SESSION_TIMEOUT = 30_000L
    const val RESET_INTERVAL = 300L
    const val CLEAN_UP_INTERVAL = 5_000L

    val UNLOCK_WORK_FLOW = listOf(
        VocCommandType.REQUEST_RANDOM_NUMBER,
        VocCommandType.ENCRYPTED_LINK_ESTABLISH,
        VocCommandType.UNLOCK,
        VocCommandType.UNLOCK_FINISH
    )

    val ACTIVATE_WORK_FLOW = listOf(
        VocCommandType.REQUEST_RANDOM_NUMBER,
        VocCommandType.ENCRYPTED_LINK_ESTABLISH,
        VocCommandType.GENERATE_KEY,
        VocCommandType.ACTIVATE,
        VocCommandType.ACTIVATE_FINISH
    )

    val RESET_WORK_FLOW = listOf(
        VocCommandType.REQUEST_RANDOM_NUMBER,
        VocCommandType.ENCRYPTED_LINK_ESTABLISH,
        VocCommandType.RESET,
        VocCommandType.RESET_FINISH
    )

    val BATTERY_WORK_FLOW = listOf(
        VocCommandType.REQUEST_RANDOM_NUMBER,
        VocCommandType.ENCRYPTED_LINK_ESTABLISH,
        VocCommandType.BATTERY_LEVEL,
        VocCommandType.BATTERY_FINISH
    )
}
