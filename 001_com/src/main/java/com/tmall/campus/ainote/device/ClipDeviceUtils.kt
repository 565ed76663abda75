/*
 * Helpers for the clip device status UI. They show or hide the battery icon, charging icon and
 * percent text with a color for the charge level. They also show the low-battery dialog and build
 * storage text in KB, MB or GB from string resources.
 */
package com.tmall.campus.ainote.device

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tmall.campus.ainote.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import java.util.Locale
import tmall.campus.and.cliprecorder.bean.ClipBatteryInfo
import tmall.campus.and.cliprecorder.bean.ClipStorageInfo

object ClipDeviceUtils {

    /**
     * @param textColorRes 可选的百分比文字颜色资源；为空则跟电量等级同色
     */
    fun renderClipBattery(battery: ClipBatteryInfo?, batteryView: BatteryView, ivCharging: ImageView, tvBattery: TextView, textColorRes: Int?) {
        // A null battery or a null percent hides all three views and returns early.
        val percent = battery?.percents
        if (percent == null) {
            batteryView.gone()
            ivCharging.gone()
            tvBattery.gone()
            return
        }
        // 颜色分级：>50% 绿、>20% 橙、其余红
        val colorRes = when {
            // The thresholds are strict: 50 gives orange and 20 gives red.
            percent > 50 -> com.tmall.campus.ui.R.color.color_00B276
            percent > 20 -> com.tmall.campus.ui.R.color.color_FFA24C
            else -> com.tmall.campus.ui.R.color.color_FF2842
        }
        val levelColor = Resource.getColor(colorRes)
        // When charging, the level icon is hidden, but the percent text is still shown below.
        if (battery.isCharging) {
            // 充电中：隐藏电量图标，只显示充电图标
            batteryView.gone()
            ivCharging.visible()
        } else {
            batteryView.setLevel(percent, levelColor)
            batteryView.visible()
            ivCharging.gone()
        }
        tvBattery.text = Resource.getString(R.string.note_device_battery_format, percent.toString())
        // The override color applies only to the text; the level icon always uses levelColor.
        tvBattery.setTextColor(
            if (textColorRes != null) Resource.getColor(textColorRes) else levelColor
        )
        tvBattery.visible()
    }

    /**
     * 低电提醒弹窗：threshold 为 5 时使用强调文案，否则使用普通提醒文案。
     */
    fun showLowBatteryDialog(activity: FragmentActivity, threshold: Int) {
        // No dialog is shown for an activity that is finishing or destroyed.
        if (activity.isFinishing || activity.isDestroyed) return
        val fm = activity.supportFragmentManager
        if (fm.isStateSaved) return  // 状态已保存时 show 会抛，跳过即可
        // Only exactly 5 selects the critical text; any other value, such as 10, gets the warning
        // text.
        val content = if (threshold == 5) R.string.note_low_battery_content_critical
        else R.string.note_low_battery_content_warning
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(R.string.note_low_battery_title),
            Resource.getString(content),
            Resource.getString(R.string.note_low_battery_confirm),
            null,
        )
        // 内容左对齐
        dialog.setContentGravity(android.view.Gravity.START)
        dialog.show(fm, null)
    }

    fun formatStorage(storage: ClipStorageInfo?): String {
        // A missing storage object or a total of zero or less shows the placeholder string.
        if (storage == null || storage.totalBytes <= 0L) {
            return Resource.getString(R.string.note_device_field_placeholder)
        }
        // If free is larger than total, used is clamped to 0.
        val used = (storage.totalBytes - storage.freeBytes).coerceAtLeast(0L)
        return Resource.getString(
            R.string.note_device_storage_format,
            formatSize(used),
            formatSize(storage.totalBytes),
        )
    }

    fun formatSize(bytes: Long): String {
        // Negative input is treated as 0.
        val safe = bytes.coerceAtLeast(0L)
        return when {
            // Below 1 MiB the value is whole KB, cut down by integer division; for example, 1500
            // bytes gives "1".
            safe < 1024L * 1024L -> Resource.getString(R.string.note_device_storage_kb, (safe / 1024L).toString())
            // Below 1 GiB the value is MB with one decimal; for example, 1572864 bytes gives
            // "1.5". Anything larger is GB with two decimals.
            safe < 1024L * 1024L * 1024L -> Resource.getString(R.string.note_device_storage_mb, decimal(safe, 1024L * 1024L, "%.1f"))
            else -> Resource.getString(R.string.note_device_storage_gb, decimal(safe, 1024L * 1024L * 1024L, "%.2f"))
        }
    }

    fun decimal(bytes: Long, unitBytes: Long, pattern: String): String {
        // Locale.US forces a dot as the decimal mark, so the trimming below works on any device
        // locale.
        val value = String.format(Locale.US, pattern, bytes.toDouble() / unitBytes)
        // Trailing zeros are removed, then a dangling dot: "2.00" becomes "2", "1.50" becomes
        // "1.5", and "10.0" becomes "10".
        return value.trimEnd('0').trimEnd('.')
    }
}
