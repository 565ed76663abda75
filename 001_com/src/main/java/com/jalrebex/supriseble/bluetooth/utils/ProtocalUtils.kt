package com.jalrebex.supriseble.bluetooth.utils

import com.jalrebex.supriseble.bean.Item
import com.jalrebex.supriseble.bluetooth.data.BleAtrrValue
import com.jalrebex.supriseble.utils.ProtocalUtils as FrameUtils

/** Frame building over [BleAtrrValue] lists, handed on to the frame builder of the utils package. */
class ProtocalUtils {

    companion object {

        fun objectParse16array(msgId: String, arr: ArrayList<BleAtrrValue>): ArrayList<String> =
            FrameUtils.objectParse16array(msgId, ArrayList(arr.map { Item(it.k, it.v, it.l) }))
    }
}
