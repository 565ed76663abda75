/*
 * Serializable data class bundling the attribute values to send to a lock with a note and history
 * id.
 */
package com.jalrebex.supriseble.bean

import com.jalrebex.supriseble.bluetooth.data.BleAtrrValue
import java.io.Serializable

data class OpenLockParamer(var sendLockData: List<BleAtrrValue>, var note: String, var historyId: String): Serializable
