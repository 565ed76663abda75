/*
 * Shows a fixed version-upgrade card whose main text, when tapped, sends the user to the app
 * market; refresh ignores its argument, so nothing on the card depends on data.
 */
package com.tmall.campus.assistant.chat.card

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.tmall.campus.assistant.R
import com.tmall.campus.utils.DeviceUtils

import kotlin.jvm.JvmOverloads

/**
 * 版本升级卡片界面
 */
class VersionUpgradeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), IAICardView {

    private val tvMain: TextView by lazy {
        findViewById(R.id.tv_main)
    }

    init {
        inflate(context, R.layout.view_card_version_upgrade, this)
        // This must come after inflate, because the lazy tvMain lookup needs the inflated layout.
        tvMain.setOnClickListener {
            DeviceUtils.goToAppMarket()
        }
    }

    override fun refresh(item: String?) {
    }


}
