/*
 * Desktop widget kinds, Parcelable so a value can be put in an Intent or Bundle.
 */
package com.tmall.campus.ui.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 桌面widget类型
 */

@Parcelize
enum class WidgetType : Parcelable {
  AI_ASSISTANT_SMALL,
  AI_ASSISTANT_MEDIUM,
  AI_FORTUNE_TELLING,
}
