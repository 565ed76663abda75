/*
 * Logs whether the device declares the NFC feature and whether its default adapter is enabled,
 * both on demand through the companion function and again on every onForeground callback.
 */
package com.tmall.campus.nfc

import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcManager

import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.AppLifecycle

class NFCLifeCycleCallback : AppLifecycle.LifecycleCallback() {
    override fun onForeground() {
        checkNFCStatus()
    }

    companion object {
        const val TAG = "NFCCheck"
        fun checkNFCStatus() {
            val nfcService = AppInfo.getAppContext().packageManager
                .hasSystemFeature(PackageManager.FEATURE_NFC)
            Logger.e(TAG, "has nfcService: $nfcService")
            (AppInfo.getAppContext().getSystemService(Context.NFC_SERVICE) as? NfcManager)?.apply {
                Logger.e(TAG, "nfc enabled: ${defaultAdapter?.isEnabled}")
            } ?: Logger.e(TAG, "nfcManager required failed")
        }
    }
}
