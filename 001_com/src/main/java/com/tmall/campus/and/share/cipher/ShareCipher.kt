/*
 * Decides whether clipboard text is a share cipher and, if so, shows what the server returns for
 * it in a dialog. `process` runs on the IO dispatcher and applies its checks in order: empty text,
 * the remote-config switch, text this app last shared itself, and a configured regex. After a
 * match it clears the clipboard, calls `cipherAnalyze` synchronously, and hands any result to
 * `showCipherDialog`, which switches to the main dispatcher to show the dialog on the top
 * activity.
 */
package com.tmall.campus.and.share.cipher

import androidx.appcompat.app.AppCompatActivity
import com.tmall.campus.and.share.ShareView
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ClipboardUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ShareCipher {
    const val TAG = "ShareCipher"

    const val CONFIG_SHARE_CIPHER_ENABLE = "share_cipher_reflow_enable"
    const val CONFIG_SHARE_CIPHER_REGEX = "share_cipher_regex_rule"

    /**
     * Returns true once the server gives back cipher info, even if no activity is there to show
     * it; every skip, null result or caught exception gives false.
     */
    suspend fun process(clipboard: String?): Boolean = withContext(Dispatchers.IO) {
        try {
            if (clipboard.isNullOrEmpty()) {
                return@withContext false
            }
            val shareCipherEnable = ConfigUtils.readBoolConfig(CONFIG_SHARE_CIPHER_ENABLE, true)
            if (!shareCipherEnable) {
                Logger.d(TAG, "share cipher is disable, skip!")
                return@withContext false
            }
            // Text matching the app's own last shared cipher is skipped, so copying your own share
            // does not open the dialog.
            if (ShareView.getLastShareCipher() == clipboard) {
                Logger.d(TAG, "self share cipher, skip")
                return@withContext false
            }

            val regexStr = ConfigUtils.readStringConfig(CONFIG_SHARE_CIPHER_REGEX, "")
            Logger.d(TAG, "start process share cipher, clipboard: $clipboard, regex rule: $regexStr")
            // An invalid pattern throws here and is caught below, giving false.
            val regex = Regex(regexStr)
            // `matches` needs the whole clipboard text to fit the pattern, not just a substring.
            if (!regex.matches(clipboard)) {
                Logger.d(TAG, "clipboard not match regex rule: $regex")
                return@withContext false
            }

            // The clipboard is cleared as soon as the text matches, before the request, so a
            // failed request does not leave the text to be processed again.
            ClipboardUtil.clearClipboard(AppInfo.appContext)

            val shareCipherService = APICenter.get().create(ShareCipherService::class.java)
            val call = shareCipherService.cipherAnalyze(clipboard)
            // `execute` blocks, which is acceptable only because this runs on the IO dispatcher; a
            // null call or a null body both end in false.
            val cipherInfo = call?.execute()?.body()
            if (cipherInfo == null) {
                Logger.d(TAG, "server cipher info is null!")
                return@withContext false
            }
            showCipherDialog(cipherInfo)
            return@withContext true
        } catch (ex: Exception) {
            Logger.d(TAG, "get share cipher info failed: ${ex.message}")
        }
        return@withContext false
    }

    private suspend fun showCipherDialog(cipherInfo: ShareCipherInfo) = withContext(Dispatchers.Main) {
        // Only an `AppCompatActivity` is used, because showing the dialog needs its
        // `supportFragmentManager`.
        val topActivity = ActivityStack.top as? AppCompatActivity
        if (topActivity == null) {
            Logger.w(TAG, "no activity in stack, skip to show cipher dialog!")
            return@withContext
        }

        val dialog = ShareCipherDialog.create(cipherInfo)
        dialog.show(topActivity.supportFragmentManager, TAG)
    }
}
