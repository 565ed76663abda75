/*
 * Saves a poster bitmap to the device album under the given display name, returning the helper's
 * success flag.
 */
package com.tmall.campus.ainote.detail

import android.graphics.Bitmap
import com.tmall.campus.ui.util.ScreenshotUtils

internal fun saveNotePosterToAlbum(activity: NoteDetailActivity, bitmap: Bitmap, displayName: String): Boolean =
    ScreenshotUtils.saveBitmapToAlbum(activity, bitmap, displayName)
