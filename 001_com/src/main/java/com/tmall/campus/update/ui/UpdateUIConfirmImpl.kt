/*
 * Shows the update library's confirm prompts as in-app dialogs, choosing between a download prompt
 * and an install prompt. alertForConfirm waits for a usable foreground FragmentActivity, then
 * showDialog picks the dialog by matching the user action's confirm text against localized
 * strings. Both dialogs read the cached "main" update entry and treat remindStrategy 2 as a forced
 * update that cannot be cancelled. Each choice is reported through UpgradeLogger and passed back
 * to the UserAction, and a non-forced download goes through checkNetworkState, which asks again on
 * mobile data.
 */
package com.tmall.campus.update.ui

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.taobao.update.Config
import com.taobao.update.activitymanager.ActivityStackManager
import com.taobao.update.adapter.UIConfirm
import com.taobao.update.adapter.UserAction
import com.taobao.update.datasource.local.UpdateLocalDataStore
import com.taobao.update.framework.UpdateRuntime
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.update.R
import com.tmall.campus.update.UpgradeLogger
import com.tmall.campus.utils.ActivityLifecycleCallbacks
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.NetworkUtils
import com.tmall.campus.utils.ToastUtils
import java.math.BigDecimal
import kotlin.system.exitProcess

class UpdateUIConfirmImpl: UIConfirm {

    companion object {
        /**
         * Also used as the fragment tag when the download and install dialogs are shown.
         */
        const val TAG = "UpdateUIConfirmImpl"
    }

    /**
     * The top activity is used at once only when it is a live FragmentActivity whose class name is
     * not in Config.blackDialogActivity; a null list excludes no class.
     */
    override fun alertForConfirm(message: String?, userAction: UserAction?) {
        val topActivity = ActivityStackManager.getInstance().peekTopActivity()
        if (topActivity is FragmentActivity && !topActivity.isFinishing && !topActivity.isDestroyed
            && (Config.blackDialogActivity == null ||
                    !Config.blackDialogActivity.contains(topActivity.javaClass.name))
        ) {
            showDialog(topActivity, message, userAction)
        } else {
            // 等待下一个可弹窗的页面展示后再弹出
            UpdateRuntime.getContext().registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks() {
                override fun onActivityResumed(activity: Activity) {
                    if (Config.blackDialogActivity?.contains(activity.javaClass.name) != true) {
                        if (activity is FragmentActivity) {
                            UpdateRuntime.getContext().unregisterActivityLifecycleCallbacks(this)
                            showDialog(activity, message, userAction)
                        }
                    }
                }
            })
        }
    }

    fun showDialog(activity: FragmentActivity, message: String?, userAction: UserAction?) {
        // Nothing is shown when userAction is null, or when its confirm text matches neither
        // localized string; in both cases the action gets no callback.
        if (userAction == null) {
            return
        }
        val confirmText = userAction.confirmText
        val downloadConfirmText = activity.resources.getString(R.string.download_now)
        val installConfirmText = activity.resources.getString(R.string.install_now)
        if (confirmText == downloadConfirmText) {
            showDownloadDialog(activity, userAction)
        } else if (confirmText == installConfirmText) {
            showInstallDialog(activity, userAction)
        }
    }

    fun showDownloadDialog(activity: FragmentActivity, userAction: UserAction) {
        // Any missing link in this chain leaves updateInfo null, so remindStrategy is null,
        // isForce is false, and size and info stay null.
        val updateInfo = UpdateLocalDataStore.getInstance(activity)?.cacheData?.updateList?.get("main")?.value
        val remindStrategy = updateInfo?.getIntValue("remindStrategy")
        val size : Long ?= updateInfo?.getLong("size")
        val info = updateInfo?.getString("info")
        val isForce = remindStrategy == 2
        // Wi-Fi hint handed to the dialog; it stays null when Wi-Fi is not connected.
        var update_update_item_wifi_auto : String ?= null
        if(NetworkUtils.isWifiConnected()){
            update_update_item_wifi_auto = Resource.getString(R.string.wifi_download_tips)
        }
        val updateUIConfirmDialog = UpdateUIConfirmDialog.newInstance(activity.resources.getString(R.string.update_title),
            info,activity.resources.getString(R.string.update_now),
            activity.resources.getString(R.string.not_update),
            isForce,
            update_update_item_wifi_auto)
        // Forced: confirm starts the download at once and leaves the dialog showing. Otherwise the
        // size is formatted and checkNetworkState may open a second dialog before this one is
        // dismissed.
        updateUIConfirmDialog.confirmListener = {
            if(isForce){
                userAction.onConfirm()
                UpgradeLogger.reportDownload(2901)
                ToastUtils.showToast(Resource.getString(R.string.new_version_download_tips))
            }else{
                val sizeStr = getFormatSize(size)
                checkNetworkState(activity,userAction,sizeStr)
                updateUIConfirmDialog.dismiss()
            }
        }
        updateUIConfirmDialog.cancelListener = {
            UpgradeLogger.reportDownload(2902)
            userAction.onCancel()
            updateUIConfirmDialog.dismiss()
        }
        // A forced dialog can't be closed by back press or an outside touch, so only its buttons
        // act.
        updateUIConfirmDialog.isCancelable = !isForce
        // When info is null, info.toString() sends the text "null".
        UpgradeLogger.reportDownload(2900,"$isForce",if(NetworkUtils.isWifiConnected()) "wifi" else "mobile",info.toString())
        updateUIConfirmDialog.show(activity.supportFragmentManager,TAG)
    }

    fun showInstallDialog(activity: FragmentActivity, userAction: UserAction) {
        // Uses the same cache lookup and remindStrategy 2 force rule as the download dialog.
        val updateInfo = UpdateLocalDataStore.getInstance(activity)?.cacheData?.updateList?.get("main")?.value
        val remindStrategy = updateInfo?.getIntValue("remindStrategy")
        val isForce = remindStrategy == 2
        val updateUIConfirmDialog = UpdateUIConfirmDialog.newInstance(activity.resources.getString(R.string.update_title),
            Resource.getString(R.string.install_tips),
            activity.resources.getString(R.string.local_install_now),
            activity.resources.getString(if(isForce) R.string.close_app else R.string.not_install),
            isForce)
        // On a forced update the process exits right after onConfirm returns.
        updateUIConfirmDialog.confirmListener = {
            UpgradeLogger.reportInstall(2904)
            userAction.onConfirm();
            if(isForce){
                closeApp()
            }
        }
        updateUIConfirmDialog.cancelListener = {
            UpgradeLogger.reportInstall(2905)
            userAction.onCancel()
            updateUIConfirmDialog.dismiss()
        }
        updateUIConfirmDialog.isCancelable = !isForce
        UpgradeLogger.reportInstall(
            2903,
            "$isForce",
            if (NetworkUtils.isWifiConnected()) "wifi" else "mobile"
        )
        updateUIConfirmDialog.show(activity.supportFragmentManager,UpdateUIConfirmImpl.TAG)
    }

    fun closeApp(){
        // Finishes the tracked activities first, then ends the process with status 0.
        ActivityStack.finishAll()
        exitProcess(0)
    }

    /**
     * On mobile data a second dialog asks again, with the formatted size appended to its text
     * (nothing when size is null). On Wi-Fi the download is confirmed at once. With neither
     * connection, neither onConfirm nor onCancel is called.
     */
    fun checkNetworkState(activity: FragmentActivity,userAction: UserAction?,size: String?){
        if (NetworkUtils.isMobileConnected()) {
            val updateItemConfirmDialog = UpdateUIConfirmDialog.newInstance(activity.resources.getString(R.string.mobile_network_title),
                activity.resources.getString(R.string.mobile_network_content)+(size?:""),
                activity.resources.getString(R.string.update_now),
                activity.resources.getString(R.string.not_update));
            updateItemConfirmDialog.cancelListener = {
                UpgradeLogger.reportDownload(2902)
                userAction?.onCancel()
                updateItemConfirmDialog.dismiss()
            }
            updateItemConfirmDialog.confirmListener = {
                UpgradeLogger.reportDownload(2901)
                userAction?.onConfirm()
                ToastUtils.showToast(Resource.getString(R.string.new_version_download_tips))
                updateItemConfirmDialog.dismiss()
            }
            updateItemConfirmDialog.show(activity.supportFragmentManager,"")
        }else if(NetworkUtils.isWifiConnected()){
            UpgradeLogger.reportDownload(2901)
            userAction?.onConfirm()
            ToastUtils.showToast(Resource.getString(R.string.new_version_download_tips))
        }
    }

    /**
     * Values: 500 gives byte about 0.49, so "500B"; 1536 gives byte 1.5 and kb under 1, so
     * "1.50KB"; 5242880 gives byte 5120, kb 5 and mb about 0.0049, so "5.00MB".
     */
    fun getFormatSize(size: Long?): String? { //把字节换算成B、KB、MB、GB、TB
        if (size != null) {
            var formatSize : String?= null
            // The value printed by each branch is one step ahead of its variable's name: byte
            // holds the size in KB, kb in MB, mb in GB and gb in TB.
            val byte = size/1024.00
            val kb = byte / 1024.00
            var mb : Double
            var gb : Double
            val bigdecimal: BigDecimal
            if (byte < 1) {
                formatSize = "${size}B"
            } else if (kb < 1) {
                bigdecimal = BigDecimal(byte)
                // setScale(2, ROUND_HALF_UP) keeps two decimals and rounds halves up.
                // BigDecimal(double) starts from the double's exact binary value.
                formatSize = bigdecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
            } else {
                mb = kb / 1024.00;
                if (mb < 1) {
                    bigdecimal = BigDecimal(kb);
                    formatSize = bigdecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
                } else {
                    gb = mb / 1024.00;
                    if (gb < 1) {
                        bigdecimal = BigDecimal(mb);
                        formatSize = bigdecimal.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        bigdecimal = BigDecimal(gb);
                        formatSize = bigdecimal.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
            return formatSize
        }else{
            // A null size gives null, so checkNetworkState appends nothing to the dialog text.
            return null
        }
    }
}
