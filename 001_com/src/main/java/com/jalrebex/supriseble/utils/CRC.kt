/*
 * Computes a 16-bit checksum over hex byte strings, starting at 0xFFFF, shifting right per bit and
 * xoring 0x4821 when the low bit is set.
 */
package com.jalrebex.supriseble.utils

class CRC {

    companion object{
        fun CRC16_Lock(data: List<String>): String {
            try {
                var crc: Int = 0xFFFF
                for (element in data) {
                    crc = crc xor Integer.parseInt(element, 16)
                    for (i in 0 until 8) {
                        if ((crc and 1) == 1) crc =
                            crc shr 1 xor 0x4821 else crc =
                            crc shr 1
                    }
                }

                var str = Integer.toString(crc, 16)

                // Pads to four lowercase digits, e.g. 0x1a gives "001a"; a parse failure returns
                // "" instead.
                return "0000".substring(0, 4 - str.length) + str
            } catch (e: Exception) {
                e.getStackTrace()
            }
            return ""
        }
    }

}
