/*
 * Settings screen for AI notes with two controls: a switch that decides whether a template is
 * chosen every time, and a row showing the default template that opens a picker when tapped. Both
 * controls read and write through AINoteViewModel. The template name is drawn from the cache
 * first, then drawn again once refreshTemplates completes.
 */
package com.tmall.campus.ainote

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider

import com.didi.drouter.annotation.Router
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.widget.SettingsItemView

import kotlinx.coroutines.launch

@Router(path = "/ainote/settings")
class AiNoteSettingActivity : BaseActivity() {
    private val viewModel: AINoteViewModel by lazy {
        ViewModelProvider(this)[AINoteViewModel::class.java]
    }

    private lateinit var itemDefaultTemplate: SettingsItemView
    private lateinit var switchAskEveryTime: SwitchCompat

    override fun getLayoutId(): Int = R.layout.activity_ai_note_setting

    override fun getTrackPageName(): String? = null

    override fun initView() {
        itemDefaultTemplate = findViewById(R.id.item_default_template)
        switchAskEveryTime = findViewById(R.id.switch_ask_every_time)

        // 开关初始化：checked=true 表示"每次生成笔记都选择模板"
        switchAskEveryTime.isChecked = !viewModel.shouldSkipTemplateSelect()
        switchAskEveryTime.setOnCheckedChangeListener { _, isChecked ->
            // checked 变化后取反写入存储
            viewModel.setSkipTemplateSelect(!isChecked)
        }

        itemDefaultTemplate.setOnItemClickListener {
            showTemplatePicker()
        }

        loadDefaultTemplateName()
    }

    /**
     * 先用缓存立即渲染，再后台拉取云端列表更新
     */
    fun loadDefaultTemplateName() {
        viewModel.loadTemplatesCache()
        updateDefaultTemplateName()

        lifecycleScope.launch {
            viewModel.refreshTemplates()
            // The coroutine runs in lifecycleScope, and the isFinishing check skips the redraw if
            // the activity is closing when the refresh returns.
            if (!isFinishing) updateDefaultTemplateName()
        }
    }

    fun updateDefaultTemplateName() {
        itemDefaultTemplate.setRightContent(viewModel.defaultTemplateName ?: "")
    }

    fun showTemplatePicker() {
        // Showing a dialog after the state has been saved would throw, so the picker is skipped in
        // that case and while the activity is finishing.
        if (isFinishing || supportFragmentManager.isStateSaved) return
        TemplateSelectDialog().asDefaultTemplatePicker()
            .setOnConfirmListener { _, _ ->
                updateDefaultTemplateName()
            }
            .show(supportFragmentManager, "default_template")
    }

    override fun initData() {}
}
