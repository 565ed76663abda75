/*
 * Shows push-driven dialogs on whichever Activity ActivityStack reports as the top one. Both
 * methods first check that the activity exists and is not finishing or destroyed, then launch a
 * main-dispatcher coroutine on it. The card path prefetches the front and back images through
 * CampusCardResManager before building CampusCardDialog, while the goose path shows GooseDialog
 * directly.
 */
package com.tmall.campus.bizwebview.push

import android.app.Activity
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.bean.CardInfo
import com.tmall.campus.ui.bean.GooseInfo
import com.tmall.campus.ui.manager.CampusCardResManager
import com.tmall.campus.ui.widget.dialog.CampusCardDialog
import com.tmall.campus.ui.widget.dialog.GooseDialog
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

object SimpleDialogManager {

    const val TAG = "SimpleDialogManager"

    fun showCardDialog(cardInfo: CardInfo) {
        ActivityStack.getTop().let { top: Activity? ->
            if (top == null) {
                // 找不到顶层Activity，不展示
                Logger.e(TAG, "Cannot show dialog, no top activity found")
                return
            }
            // A dying activity cannot host a dialog, so this case returns silently, without the
            // log line the null case writes.
            if (top.isDestroyed || top.isFinishing) {
                return
            }
            // The method returns as soon as this block is scheduled, so failures inside it are
            // caught by the try below rather than by the caller's try.
            top.launch(Dispatchers.Main) {
                Logger.e(TAG, "Show card dialog，current foreground context：${top.javaClass.simpleName}")
                try {
                    // 先下载卡片图片，再展示弹窗
                    val cacheUrl = mutableListOf<String>().apply {
                        cardInfo.frontImageUrl?.let { add(it) }
                        cardInfo.backImageUrl?.let { add(it) }
                    }
                    // If both URLs are null, the list stays empty, the download is skipped and the
                    // dialog shows at once; with only a front URL, the list holds one entry.
                    if (cacheUrl.isNotEmpty()) {
                        Logger.e(TAG, "Start downloading card images: $cacheUrl")
                        // The dialog is built only after this call returns; if the call throws,
                        // the catch below logs it and no dialog is shown.
                        CampusCardResManager.downloadImage(cacheUrl)
                        Logger.e(TAG, "Card images download completed")
                    }

                    CampusCardDialog.newInstance(activity = top, cardInfo = cardInfo).show()
                } catch (e: Exception) {
                    Logger.e(TAG, "Show dialog failed: ${e.message}")
                }
            }
        }
    }

    fun showGooseDialog(gooseInfo: GooseInfo) {
        ActivityStack.getTop().let { top: Activity? ->
            if (top == null) {
                // 找不到顶层Activity，不展示
                Logger.e(TAG, "Cannot show loop dialog, no top activity found")
                return
            }
            if (top.isDestroyed || top.isFinishing) {
                return
            }
            // Unlike the card path, nothing is prefetched here, so the dialog is created as soon
            // as the coroutine runs.
            top.launch(Dispatchers.Main) {
                Logger.e(TAG, "Show loop dialog，current foreground context：${top.javaClass.simpleName}")
                try {
                    GooseDialog.newInstance(activity = top, gooseInfo = gooseInfo).show()
                } catch (e: Exception) {
                    Logger.e(TAG, "Show loop dialog failed: ${e.message}")
                }
            }
        }
    }

}
