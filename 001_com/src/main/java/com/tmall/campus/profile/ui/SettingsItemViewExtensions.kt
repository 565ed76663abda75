package com.tmall.campus.profile.ui

import android.widget.TextView
import com.tmall.campus.ui.widget.SettingsItemView

/**
 * The right-hand text of a settings row, as a property: writes go through setRightContent.
 */
var SettingsItemView.rightContent: String
    get() = findViewById<TextView>(com.tmall.campus.ui.R.id.tv_right)?.text?.toString().orEmpty()
    set(value) = setRightContent(value)
