package com.jalrebex.supriseble.utils

object HexUtil {

    /** Value of one hex digit ('0'-'9', 'A'-'F', 'a'-'f'). */
    fun charToByte(c: Char): Byte = "0123456789ABCDEF".indexOf(c.uppercaseChar()).toByte()
}
