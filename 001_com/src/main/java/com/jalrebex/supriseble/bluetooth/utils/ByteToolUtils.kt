package com.jalrebex.supriseble.bluetooth.utils

import com.jalrebex.supriseble.utils.ByteTool

object ByteToolUtils {

    fun bytesToHex(bytes: ByteArray): String = ByteTool.bytesToHex(bytes)

    /** Hex text to bytes; empty input gives an empty array. */
    fun hexStringToBytes(hexString: String?): ByteArray = ByteTool.hexStringToBytes(hexString) ?: ByteArray(0)
}
