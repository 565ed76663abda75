package com.tmall.campus.and.main.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.Keep
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.home.R
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shortcut Manager Helper
 * Manages dynamic shortcuts for App Shortcuts on Android.
 *
 * Config format:
 * {
 *   "shortcuts": [
 *     { "label": "扫一扫", "iconUrl": "https://...", "path": "tmallcampus://tools/scan" },
 *     { "label": "会员中心", "iconUrl": "https://...", "path": "tmallcampus://member/pay" }
 *   ]
 * }
 */
object ShortcutManagerHelper {

    const val TAG = "ShortcutManagerHelper"

    const val SHORTCUT_ID_SCAN = "scan_code"
    const val SHORTCUT_ID_MEMBER = "member_code"

    /**
     * Create dynamic shortcuts from cloud config.
     */
    fun createDynamicShortcuts(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return

        context.launch {
            val configJson = ConfigUtils.readStringConfig("shortcut_config", "")
            val shortcutList = parseShortcutConfig(context, configJson)
            // Replaces the whole dynamic set, so an empty list clears every dynamic shortcut.
            ShortcutManagerCompat.setDynamicShortcuts(context, shortcutList)
        }
    }

    /**
     * Parse shortcut config JSON and build shortcut list.
     * Downloads icons from network; falls back to local drawable on failure.
     */
    suspend fun parseShortcutConfig(context: Context, configJson: String): List<ShortcutInfoCompat> {
        val shortcuts = mutableListOf<ShortcutInfoCompat>()
        try {
            // A missing config reads as "", which yields an empty list.
            if (configJson.isEmpty()) return shortcuts
            val config = JSON.parseObject(configJson, ShortcutConfigData::class.java) ?: return shortcuts
            val items = config.shortcuts ?: return shortcuts
            for (item in items) {
                // Skips null entries and entries with a blank path or label, so later steps can
                // treat path and label as present.
                if (item == null || item.path.isNullOrBlank() || item.label.isNullOrBlank()) continue
                shortcuts.add(createShortcutFromConfig(context, item))
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Parse shortcut config error: ${e.message}")
        }
        return shortcuts
    }

    /**
     * Build a single ShortcutInfoCompat from a config item.
     */
    suspend fun createShortcutFromConfig(context: Context, item: ShortcutConfigItem): ShortcutInfoCompat {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = item.path?.let { path ->
                Uri.parse(path).buildUpon()
                    .appendQueryParameter("source_from", "KEY_SHORTCUT")
                    .build()
            }
        }

        // The ID is the raw config path, taken before source_from is appended, so the same path
        // keeps the same ID across config updates.
        val builder = ShortcutInfoCompat.Builder(context, item.path ?: "")
            .setShortLabel(item.label ?: "")
            .setIntent(intent)

        // With no icon URL, no icon is set on the shortcut.
        if (!item.iconUrl.isNullOrBlank()) {
            builder.setIcon(loadNetworkIcon(context, item.iconUrl))
        }

        return builder.build()
    }

    /**
     * Create scan shortcut with hardcoded config.
     */
    fun createScanShortcut(context: Context): ShortcutInfoCompat {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("tmallcampus://tools/scan")
        }
        return ShortcutInfoCompat.Builder(context, SHORTCUT_ID_SCAN)
            .setShortLabel(context.getString(com.tmall.campus.scancode.R.string.scan))
            .setIcon(IconCompat.createWithResource(context, R.drawable.ic_top_scan))
            .setIntent(intent)
            .build()
    }

    /**
     * Create member center shortcut with hardcoded config.
     */
    fun createMemberShortcut(context: Context): ShortcutInfoCompat {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("tmallcampus://member/pay")
        }
        return ShortcutInfoCompat.Builder(context, SHORTCUT_ID_MEMBER)
            .setShortLabel(context.getString(com.tmall.campus.members.R.string.members_page_title))
            .setIcon(IconCompat.createWithResource(context, com.tmall.campus.ui.R.drawable.ic_top_member_code))
            .setIntent(intent)
            .build()
    }

    /**
     * Load network icon; fall back to local drawable on failure.
     */
    suspend fun loadNetworkIcon(context: Context, iconUrl: String): IconCompat {
        // Glide's submit().get() blocks the calling thread, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                val bitmap = Glide.with(context)
                    .asBitmap()
                    .load(iconUrl)
                    .submit()
                    .get()
                IconCompat.createWithBitmap(bitmap)
            } catch (e: Exception) {
                // Any load failure falls back to the launcher drawable, so this method returns an
                // icon instead of throwing.
                IconCompat.createWithResource(context, com.tmall.campus.push.R.drawable.ic_launcher)
            }
        }
    }

    /**
     * Generate unique shortcut ID from label.
     */
    fun generateShortcutId(label: String): String {
        // Equal labels give equal IDs. hashCode may be negative, e.g. "shortcut_-12345".
        return "shortcut_${label.hashCode()}"
    }

    /**
     * Update dynamic shortcuts to reflect latest cloud config.
     */
    fun updateShortcuts(context: Context) {
        // Rebuild dynamic shortcuts from config
        createDynamicShortcuts(context)
    }

    /**
     * Remove all dynamic shortcuts.
     */
    fun removeAllShortcuts(context: Context) {
        ShortcutManagerCompat.removeAllDynamicShortcuts(context)
    }

    /**
     * Remove a specific shortcut by ID.
     */
    fun removeShortcut(context: Context, shortcutId: String) {
        // Only dynamic shortcuts with this ID are removed.
        ShortcutManagerCompat.removeDynamicShortcuts(context, listOf(shortcutId))
    }

    /**
     * Data classes for shortcut config JSON.
     */
    @Keep
    data class ShortcutConfigData(
        val shortcuts: List<ShortcutConfigItem>?
    )

    @Keep
    data class ShortcutConfigItem(
        val label: String?,
        val iconUrl: String?,
        val path: String?
    )
}
