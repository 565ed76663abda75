package com.tmall.campus.and.init

import com.tmall.campus.and.share.cipher.ShareCipher
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ClipboardUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each time the main page resumes, reads the clipboard once and lets the share cipher recognise a
 * shared link in it (it shows the cipher dialog itself and clears what it used).
 */
object ClipBoardTask {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun init() {
        scope.launch {
            val text = withContext(Dispatchers.Main) { ClipboardUtil.getText(AppInfo.getAppContext()) }
            if (!text.isNullOrEmpty()) {
                ShareCipher.process(text)
            }
        }
    }
}
