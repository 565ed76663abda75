package com.tmall.campus.doorlock

import com.tmall.campus.logger.Logger

/**
 * Trace of the door-lock flow: steps, timings and key hand-outs go to the app log under module
 * "voc_lock".
 */
object VocLogger {
    private const val MODULE = "voc_lock"

    fun report(point: String, vararg args: String?) {
        Logger.info(MODULE, point, *args.map { it.orEmpty() }.toTypedArray())
    }

    fun reportTime(name: String, macAddress: String, costMs: String) {
        Logger.info(MODULE, "time", name, macAddress, costMs)
    }

    /** Records that a key was handed to the lock; the key itself stays out of the log. */
    fun reportKey(key: String, macAddress: String, serialNumber: String?) {
        Logger.info(MODULE, "key", "length: ${key.length}", macAddress, serialNumber.orEmpty())
    }
}
