/*
 * Opens a URL with an ACTION_VIEW intent in a new task. The result is null when no exception
 * occurs, including when activity is null, and otherwise the exception's message.
 */
package com.tmall.campus.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object DeepLinkUtils {
    fun openDeepLink(url: String, activity: Activity?) : String?{
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity?.startActivity(intent)
            null
        } catch (e: Exception) {
            e.printStackTrace()
            e.message
        }
    }
}
