package com.tmall.campus.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Plain-text clipboard access: copy, read the first item as text, and clear.
 */
object ClipboardUtil {

    fun copyToClipboard(context: Context?, text: CharSequence?, label: String = "text") {
        val manager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        manager.setPrimaryClip(ClipData.newPlainText(label, text ?: ""))
    }

    fun getText(context: Context?): String? {
        val manager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
        val clip = manager.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return clip.getItemAt(0).coerceToText(context).toString()
    }

    fun clearClipboard(context: Context?) {
        val manager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            manager.clearPrimaryClip()
        } else {
            manager.setPrimaryClip(ClipData.newPlainText("", ""))
        }
    }
}
