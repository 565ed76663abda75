/*
 * Checks an operation popup config, preloads its image, and reports to HomePopupScheduler under
 * the OPERATION_POPUP priority. submit stores a config that is ready in pendingInfo and resolves
 * with this source; a missing image or a failed preload resolves with no source. show consumes
 * pendingInfo, opens a PopupDialog whose dismissal calls onFinish, and reports an exposure once
 * the dialog is shown.
 */
package com.tmall.campus.home.popup.source

import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.tmall.campus.ad.miaozhen.reportMiaoZhenExposure
import com.tmall.campus.home.popup.PopupDialog
import com.tmall.campus.home.popup.PopupInfo
import com.tmall.campus.home.popup.schedule.HomePopupScheduler
import com.tmall.campus.home.popup.schedule.IPopupSource
import com.tmall.campus.home.popup.schedule.PopupPriority
import com.tmall.campus.imageloader.ImageLoader
import com.tmall.campus.logger.Logger
import java.lang.ref.WeakReference

class OperationPopupSource(private val hostActivity: () -> AppCompatActivity?): IPopupSource {
    companion object {
        private const val TAG = "OperationPopupSource"
    }

    override val priority = PopupPriority.OPERATION_POPUP
    private var dialogRef: WeakReference<PopupDialog>? = null

    private var pendingInfo: PopupInfo? = null

    /**
     * Returns true only when the image preloaded; every path makes exactly one resolve call for
     * this priority.
     */
    suspend fun submit(config: PopupInfo?): Boolean {
        val img = config?.img
        if (config == null || img.isNullOrEmpty()) {
            submitSkip()
            return false
        }
        // submit suspends here until the preload ends; a failed preload is handled like a missing
        // image.
        val preloadSuccess = ImageLoader.preload(img)
        if (preloadSuccess) {
            // Stored before resolve so that show finds it.
            pendingInfo = config
            HomePopupScheduler.resolve(priority, this)
            return true
        } else {
            Logger.d(TAG, "preload img failed")
            submitSkip()
            return false
        }
    }

    fun submitSkip() {
        HomePopupScheduler.resolve(priority)
    }

    override fun show(onFinish: () -> Unit) {
        val popupInfo = pendingInfo
        // Consumed at once so a repeated show call only runs onFinish.
        pendingInfo = null
        // onFinish runs here only when no dialog opened; otherwise the dialog's onDismissed
        // carries it.
        if (popupInfo == null || !showPopupDialog(popupInfo, onFinish)) {
            onFinish.invoke()
        }
    }

    private fun showPopupDialog(popupInfo: PopupInfo, onFinish: () -> Unit): Boolean {
        val img = popupInfo.img

        // 1. 校验图片链接有效性
        if (img.isNullOrEmpty()) return false

        // 2. 弹窗正在展示, 跳过
        val dialog = dialogRef?.get()
        if (dialog?.dialog?.isShowing == true) {
            Logger.d(TAG, "popup dialog is showing, skip")
            return false
        }
        // 3. FragmentManager不可用, 跳过
        val fm = hostActivity()?.supportFragmentManager
        if (fm == null || fm.isStateSaved) {
            Logger.d(TAG, "fragment manager unavailable, skip popup")
            return false
        }

        Logger.d(TAG, "show popup dialog")
        // 更新引用
        dialog?.takeIf { it.isAdded }?.dismiss()
        val newDialog = PopupDialog.create(popupInfo).apply {
            this.onDismissed = onFinish
        }
        // A false result sends show back to calling onFinish itself, because the dialog never took
        // over.
        val result = newDialog.showSafely(fm, TAG)
        if (!result) {
            Logger.d(TAG, "show popup dialog failed")
            return false
        }
        // Recorded only after a successful show, and held weakly so this source does not keep the
        // dialog alive.
        dialogRef = WeakReference(newDialog)
        // 曝光上报
        reportMiaoZhenExposure(
            3306,
            JSON.toJSONString(popupInfo),
            popupInfo.miaozhenActivityId,
            popupInfo.miaozhenSpid,
            popupInfo.miaozhenStatistics,
        )

        return true
    }

}
