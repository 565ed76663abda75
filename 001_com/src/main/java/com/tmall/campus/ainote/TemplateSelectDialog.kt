/*
 * Bottom sheet that lists the note templates (cached first, then refreshed) with the last used one
 * preselected; the start button saves the choice and hands the template to the confirm listener.
 * As the default-template picker (settings) it only saves the choice.
 */
package com.tmall.campus.ainote

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ainote.guide.TemplateGuide
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.setOnThrottleClickListener
import kotlinx.coroutines.launch

class TemplateSelectDialog : BaseBottomDialog() {

    private var onConfirm: ((Long?, String?) -> Unit)? = null
    private var defaultPicker = false
    private val adapter = TemplateAdapter()

    fun setOnConfirmListener(listener: (Long?, String?) -> Unit): TemplateSelectDialog = apply { onConfirm = listener }

    fun asDefaultTemplatePicker(): TemplateSelectDialog = apply { defaultPicker = true }

    override fun getDialogLayoutId(): Int = R.layout.dialog_template_select

    override fun canCancelableInSide(): Boolean = false

    override fun initData() = Unit

    override fun initView(view: View) {
        val viewModel = ViewModelProvider(requireActivity())[AINoteViewModel::class.java]
        val recycler = view.findViewById<RecyclerView>(R.id.rv_templates)
        recycler.layoutManager = LinearLayoutManager(view.context)
        recycler.adapter = adapter
        adapter.submitList(viewModel.loadTemplatesCache())
        adapter.selectedIndex = viewModel.getDefaultSelectedIndex()
        viewLifecycleOwner.lifecycleScope.launch {
            if (viewModel.refreshTemplates()) {
                adapter.submitList(viewModel.templateData)
                adapter.selectedIndex = viewModel.getDefaultSelectedIndex()
            }
        }
        view.findViewById<View>(R.id.fl_start).setOnThrottleClickListener {
            val template = adapter.items.getOrNull(adapter.selectedIndex)
            viewModel.saveSelectedTemplateId(template?.templateId)
            onConfirm?.invoke(template?.templateId, template?.name)
            dismissAllowingStateLoss()
        }
        if (!defaultPicker) view.post { TemplateGuide.startIfNeeded(this) }
    }
}
