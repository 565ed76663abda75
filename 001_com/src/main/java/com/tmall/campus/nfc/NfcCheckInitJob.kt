/*
 * Startup task that logs NFC status once right away, registers the callback that repeats the check
 * on each foreground, and gives the card-parse API 5000 ms connect and socket timeouts.
 */
package com.tmall.campus.nfc

import com.tmall.campus.apicenter.MTopApiTimeOutConfig
import com.tmall.campus.utils.AppLifecycle
import com.tmall.ighw.wireless.task.annotations.Task

@Task(name = "nfcCheck", keyJob = false, procNamePattern = "[a-zA-Z.]+" ,priority = 5)
class NfcCheckInitJob:Runnable{
    private val timeOut = 5000

    override fun run() {
        NFCLifeCycleCallback.checkNFCStatus()
        AppLifecycle.registerAppLifecycleCallback(NFCLifeCycleCallback())

        MTopApiTimeOutConfig.add(
            apiName = "mtop.tmall.campus.guide.nfc.card.usr.parse",
            connectTimeOut = timeOut,
            socketTimeOut = timeOut
        )
    }
}
