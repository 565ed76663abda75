package com.tmall.campus.and.init

import com.tmall.campus.and.share.cipher.ShareCipher
import com.tmall.campus.user.channel.UserChannelProcessor
import com.tmall.campus.user.invite.UserInviter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ClipboardUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each time the main page resumes, reads the clipboard once and hands it to the user module's hooks
 * (invite code, channel link) and then to the share cipher (it shows the cipher dialog itself and
 * clears what it used).
 */
object ClipBoardTask {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun init() {
        scope.launch {
            val text = withContext(Dispatchers.Main) { ClipboardUtil.getText(AppInfo.getAppContext()) }
            // The user module's hooks first (an invite code on the first launch, a channel link), then a share cipher.
            if (!text.isNullOrEmpty() && !UserInviter.process(text) && !UserChannelProcessor.process(text)) {
                ShareCipher.process(text)
            }
        }
    }
}
