/*
 * Generic result wrapper pairing a numeric code and message with a payload of the caller's type.
 */
package com.jalrebex.supriseble.bean.bledata

class ResultBleData<T>(
    var resultCode:Int,
    var resultMsg:String,
    var resultData:T) {
}
