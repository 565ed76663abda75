package com.jalrebex.supriseble.bluetooth.utils

/**
 * GATT service and characteristics of the lock; a setting (system property) may name others.
 */
object Constants {
    @JvmField
    val UUID_SERVICE: String = System.getProperty("jalrebex.uuid.service", "0000fff0-0000-1000-8000-00805f9b34fb")

    @JvmField
    val UUID_WRITE: String = System.getProperty("jalrebex.uuid.write", "0000fff2-0000-1000-8000-00805f9b34fb")

    @JvmField
    val UUID_NOTIFY: String = System.getProperty("jalrebex.uuid.notify", "0000fff1-0000-1000-8000-00805f9b34fb")
}
