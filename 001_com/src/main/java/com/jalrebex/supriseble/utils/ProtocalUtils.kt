/*
 * Builds outgoing frames as lists of two-digit hex strings and parses incoming hex frames into
 * BleData. objectParse16array lays out header, message id, item count and items, then appends a
 * checksum from CRC.CRC16_Lock; parse16ToObject strips framing and passes attribute bytes to
 * getAttrValue, which consumes one attribute per call.
 */
package com.jalrebex.supriseble.utils

import com.jalrebex.supriseble.bean.BleData
import com.jalrebex.supriseble.bean.Item

import java.math.BigInteger

class ProtocalUtils {

    companion object {

        fun objectParse16array(msgId: String, arr: ArrayList<Item>): ArrayList<String> {
            val byteHexArray = ArrayList<String>()

            byteHexArray.add("4C")
            byteHexArray.add(toString16(0))
            byteHexArray.add(toString16(0))
            byteHexArray.add(toString16(1))

            //msgID
            byteHexArray.add(msgId)

            //array length
            byteHexArray.add(toString16(arr.size))

            //data length
            var dataLength = 8
            // The length starts at 8, grows by each item's lenght, then replaces the "00" at index
            // 2.
            for (index in arr.indices) {
                dataLength += arr[index].lenght
                byteHexArray.add(toString16(arr[index].lenght))
                byteHexArray.add(arr[index].key)
                byteHexArray.addAll(slice2Arr(arr[index].value))

            }

            byteHexArray[2] = toString16(dataLength)

            // The checksum skips the leading "4C"; subList is read before the checksum entries are
            // appended.
            val crcArray = byteHexArray.subList(1, byteHexArray.size)

            byteHexArray.addAll(slice2Arr(CRC.CRC16_Lock(crcArray)))

            return byteHexArray
        }

        /**
         * Cuts a string into two-character pieces, e.g. "a1b2" gives ["a1","b2"]; an odd length
         * throws at the last index.
         */
        fun slice2Arr(str: String): ArrayList<String> {
            val byteh = ArrayList<String>()
            for (index in str.indices) {
                if (index % 2 == 0)
                    byteh.add(str.substring(index, index + 2))
            }
            return byteh
        }

        fun toString16(number: Int): String {
            val str = Integer.toString(number, 16)
            // Only numbers below 16 are padded, so 255 gives "ff" but 256 gives three digits.
            return if (number < 16) "0$str" else str
        }

        fun parse16ToObject(data:String):BleData {
            val bleData = BleData()
            // Drops the first three bytes and the trailing two-byte checksum.
            val xstring = data.substring(6, data.length - 4)

            bleData.type = xstring.substring(0, 2)

            val xdata:String = xstring.substring(2, xstring.length)

            bleData.id = xdata.substring(0,2)

            val xdata2 = xdata.substring(2, xdata.length);
            // more than one byte left: attributes follow, otherwise it is a plain result code
            if (xdata2.length > 2) {
                bleData.attrNumber = xdata2.substring(0, 2).toInt(16)
                val attrValue = xdata2.substring(2, xdata2.length)
                getAttrValue(attrValue, bleData)
            } else {
                bleData.result = xdata2
            }

            return bleData
        }

        fun getAttrValue(data:String,obj:BleData) {
            try{
                // the length byte covers the whole attribute, including length and key bytes
                val lengthValue = data.substring(0, 2)
                val value2Length:Int = BigInteger(lengthValue, 16).toInt()
                // For "0401abcd" the length is 4, key "01" and value "abcd"; nothing remains, so
                // recursion stops.
                obj.mapStr!![data.substring(2, 4)] = data.substring(4, value2Length * 2)
                val surpData = data.substring(value2Length * 2, data.length)
                if (surpData != "") {
                    getAttrValue(surpData,obj)
                }
            }catch (e:Exception){
                // A malformed attribute or null mapStr is logged, keeping attributes already
                // stored.
                e.printStackTrace()
            }
        }

    }



}
