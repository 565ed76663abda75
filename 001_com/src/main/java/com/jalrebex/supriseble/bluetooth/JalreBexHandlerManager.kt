/*
 * Opens a lock over BLE by passing the data string to MarvelLockUtils.openLock and turning its
 * write callbacks into JSON strings for the caller. Success is sent once, after the final packet
 * is written, while every write failure callback sends a failure.
 */
package com.jalrebex.supriseble.bluetooth

import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.google.gson.Gson
import com.jalrebex.supriseble.bluetooth.data.JsonData
import com.jalrebex.supriseble.bluetooth.interfaces.JalreBexCallBack
import com.jalrebex.supriseble.bluetooth.utils.MarvelLockUtils

class JalreBexHandlerManager {
    var TAG = "JalreBex"
    /**
     * Both callbacks read this with !!, so it must stay non-null while a write is in progress.
     */
    var gson: Gson? = Gson()
    fun openLock(
        connetBle:BleDevice,
        marvelUtils:MarvelLockUtils,
        dataStr:String,
        resultCall:JalreBexCallBack.MvResultCallBack
    ) {
        marvelUtils.openLock(connetBle,dataStr,object : JalreBexCallBack.HandlerCallBack {
            override fun onWriteSuccess(current:Int, total:Int, justWrite:ByteArray) {
                // Report success only once the last packet has been written
                if(current == total){
                    // Code 0 marks success; the payload is null, which Gson leaves out of the JSON
                    // by default.
                    resultCall.onSuccess(gson!!.toJson(JsonData(0,"开锁成功！",null)))
                }
            }
            override fun onWriteFailure(exception:BleException?) {
                // Code -1 marks failure; the payload is an empty string, so unlike on success it
                // appears in the JSON, and the exception is not passed on.
                resultCall.onFail(gson!!.toJson(JsonData(-1,"开锁失败！","")))
            }
        })
    }
}
