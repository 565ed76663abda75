/*
 * Mutable record of type, id and result strings, a nullable string map and an attribute count.
 */
package com.jalrebex.supriseble.bluetooth.data

import java.util.HashMap

class BleData {
    var type = ""
    var id = ""
    var result = ""
    var mapStr: HashMap<String, String>? = HashMap()
    var attrNumber = 0
    /**
     * The text leaves out result and mapStr.
     */
    override fun toString(): String {
        return "BleData(type='$type', id='$id', attrNumber='$attrNumber')"
    }

}
