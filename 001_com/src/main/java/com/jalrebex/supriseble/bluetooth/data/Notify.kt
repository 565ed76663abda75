/*
 * Carries one event whose kind is given by an integer type code. Each constructor fills only the
 * fields for its kind of event, such as progress counts, a BleDevice, text or raw bytes, and
 * leaves the rest empty, zero or null.
 */
package com.jalrebex.supriseble.bluetooth.data

import com.clj.fastble.data.BleDevice

class Notify {

    var status = ""
    var data = ""
    var type = 0
    var currentPro = 0
    var totalPro = 0
    var device: BleDevice? = null
    var byteData: ByteArray? = null

    constructor(type: Int) {
        this.type = type
    }

    constructor(type: Int, currentPro: Int, totalPro: Int) {
        this.type = type
        this.currentPro = currentPro
        this.totalPro = totalPro
    }

    constructor(type: Int, device: BleDevice) {
        this.type = type
        this.device = device
    }

    constructor(type: Int, data: String) {
        this.type = type
        this.data = data
    }

    constructor(type: Int, byteData: ByteArray) {
        this.type = type
        this.byteData = byteData
    }

    /**
     * This is the one constructor that does not set type, so type stays 0.
     */
    constructor(status: String) {
        this.status = status
    }
}
