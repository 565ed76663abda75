/*
 * Serializable holder of two strings and an integer, set together by its only constructor.
 */
package com.jalrebex.supriseble.bluetooth.data

import java.io.Serializable

class BleAtrrValue : Serializable {
    var k = ""
    var v = ""
    var l = 0

    constructor(k: String, v: String, l: Int) {
        this.k = k
        this.v = v
        this.l = l
    }
}
