/*
 * Mutable holder for one BLE record's fields, each starting empty, zero or as an empty map.
 */
package com.jalrebex.supriseble.bean

class BleData {
    var result:String = ""
    var type:String = ""
    var id:String = ""
    var attrNumber:Int = 0
    var mapStr:HashMap<String,String>? = HashMap()

    /**
     * Leaves out result and mapStr.
     */
    override fun toString(): String {
        return "BleData(type='$type', id='$id', attrNumber='$attrNumber')"
    }


}
