/*
 * Shows the background-recording guide once per user while a clip recording runs: the dialog
 * explains how to keep the app recording in the background, and its positive button opens the
 * app's system settings.
 */
package com.tmall.campus.ainote.device

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.tmall.campus.ainote.R
import com.tmall.campus.user.UserKVPreferences

object BgAudioGuide {

    private const val KEY_SHOWN = "ai_note_bg_audio_guide_shown"

    fun showIfNeeded(activity: FragmentActivity) {
        if (UserKVPreferences.getBoolean(KEY_SHOWN, false)) return
        if (activity.isFinishing || activity.isDestroyed || activity.supportFragmentManager.isStateSaved) return
        BgAudioGuideDialog()
            .setContent(activity.getString(R.string.note_bg_audio_guide_desc), activity.getString(R.string.note_bg_audio_guide_steps))
            .setOnShownListener { UserKVPreferences.putBoolean(KEY_SHOWN, true) }
            .setOnPositiveListener {
                runCatching {
                    activity.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
                    )
                }
            }
            .show(activity.supportFragmentManager, "bg_audio_guide")
    }
}
