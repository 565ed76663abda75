/*
 * Prompts the user, at most once per GMT+08 day, to clean storage when free ROM does not exceed a
 * configured threshold. run checks a config switch, then isTodayChecked, which rolls the stored
 * date and sets curDate, then free space. showDialog relies on curDate from that call to key the
 * day's shown flag. If the top activity cannot host a dialog, a lifecycle callback waits for the
 * next resumed FragmentActivity that is not a splash screen.
 */
package com.tmall.campus.launcher.job

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.launcher.HotSplashActivity
import com.tmall.campus.launcher.SplashActivity
import com.tmall.campus.launcher.StorageTracker
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.ActivityLifecycleCallbacks
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeviceInfo
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.ighw.wireless.task.annotations.Task

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@Task(
    name = "storage",
    priority = 5,
    procNamePattern = "[a-zA-Z.]+"
)
class StorageCheckJob : Runnable {


    /**
     * The && chain short-circuits: isTodayChecked, which also rewrites stored dates, runs only
     * when the switch is on, and free space is read only if today has no flag.
     */
    override fun run() {
        // 检测剩余空间
        if (isStorageCheckEnabled() && !isTodayChecked() && !isStorageSufficient()) {
            // 推荐清理ROM空间
            showCleanStorageTip()
        }
    }

    /**
     * Fallback threshold is 1024*1024*100 = 104,857,600; freeRom equal to it counts as
     * insufficient because the test is strictly greater.
     */
    fun isStorageSufficient(): Boolean {
        val config = ConfigUtils.readLongConfig(
            "free_storage_size",
            1024L * 1024 * 100
        )
        val freeRomSize = DeviceInfo.freeRom
        return freeRomSize > config
    }

    fun showCleanStorageTip() {
        // The top activity is used at once only if it is a live FragmentActivity and neither
        // splash screen.
        var activity = ActivityStack.getTop()
        if (activity is FragmentActivity
            && !activity.isFinishing
            && !activity.isDestroyed
            &&  activity !is SplashActivity
            &&  activity !is HotSplashActivity
        ) {
            showDialog(activity)
        } else {
            AppInfo.getApplication()
                .registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks() {
                    // The callback unregisters itself on the first qualifying resume, so later
                    // resumes never show the dialog again.
                    override fun onActivityResumed(act: Activity) {
                        // 只计算最顶级活动
                        if (act is FragmentActivity
                            &&  act !is SplashActivity
                            &&  act !is HotSplashActivity
                        ) {
                            AppInfo.getApplication().unregisterActivityLifecycleCallbacks(this)
                            showDialog(act)
                        }
                    }
                })
        }
    }

    fun showDialog(act: FragmentActivity) {
        // The flag is written before the dialog shows, so a cancelled prompt still counts for
        // today.
        KVPreferences.put(
            "$curDate$KEY_STORAGE_SUFFIX", true
        )
        StorageTracker.report("enter", 2700)
        val dialog =
            NormalConfirmDialog.newInstance(
                Resource.getString(R.string.user_confirm_title),
                Resource.getString(com.tmall.campus.launcher.R.string.insufficient_storage),
                Resource.getString(com.tmall.campus.launcher.R.string.clean_up),
                Resource.getString(R.string.dialog_cancel))
        // A positive dismissal opens the cleanup page; each choice reports its own event code.
        dialog.setOnDismissListener { isPositive ->
            if (isPositive) {
                // 进入清理ROM页面
                StorageTracker.report(
                    "click",
                    2702
                )
                DeviceUtils.goCleanUpRom(act)

            } else {
                StorageTracker.report("click", 2701)
            }
        }
        dialog.show(act.supportFragmentManager, null)
    }
    /**
     * Set by isTodayChecked and read by showDialog, so it stays null until isTodayChecked has run.
     */
    var curDate: String? = null

    /**
     * 今天是否已经检测
     */
    fun isTodayChecked(): Boolean {
        val lastDate =
            KVPreferences.get<String>(
                StorageCheckJob.KEY_TODAY_DATE,
                ""
            )
        // A fixed GMT+08 zone keeps the day boundary independent of the device time zone.
        val formatDate = SimpleDateFormat("yyyy-MM-dd")
        formatDate.timeZone = TimeZone.getTimeZone("GMT+08")
        curDate = formatDate.format(Date(System.currentTimeMillis()))
        // On a new day the previous day's flag is removed and the new date stored, so only one day
        // flag persists.
        if (curDate != lastDate) {
            KVPreferences.remove("$lastDate$KEY_STORAGE_SUFFIX")
            KVPreferences.put(KEY_TODAY_DATE,
                curDate)
        }
        return curDate?.let {
            KVPreferences.get<Boolean>(
                "$it$KEY_STORAGE_SUFFIX",
                false
            )
        } ?: false
    }

    // 存储检测开关
    fun isStorageCheckEnabled(): Boolean {
        return ConfigUtils.readBoolConfig("storage_check_switch", true)
    }

    companion object{
        const val KEY_TODAY_DATE = "storage_check_today_date"
        const val KEY_STORAGE_SUFFIX = "storage_check"
    }

}
