/*
 * Bottom-sheet dialog that shows weeks 1 to 25 in a five-column grid, flags the current week and
 * preselects initialWeek. When a week is tapped, it marks that week, reports it to the listener as
 * a 1-based number and closes. The selection is kept in three places that must stay in step: the
 * isSelect flags in dataList, selectedWeekNum and lastSelectedPosition. The confirm button reports
 * no week; it opens SemesterSettingsActivity and closes.
 */
package com.tmall.campus.course.edit.week

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.course.R
import com.tmall.campus.course.semester.settings.SemesterSettingsActivity

class WeekSwitchDialog(
    context: Context,
    private val initialWeek: Int,
    private val currentWeek: Int
) : Dialog(context, R.style.BottomSheetDialog), View.OnClickListener {

    val recyclerView: RecyclerView by lazy { findViewById(R.id.rv_week_number) }
    val confirmButton: View by lazy { findViewById(R.id.tv_confirm) }

    private lateinit var adapter: WeekRangeAdapter
    private val dataList: MutableList<WeekRangeNoBean> = mutableListOf()

    /**
     * Zero-based grid position, not the week number; the listener gets it plus one.
     */
    private var selectedWeekNum: Int = 0
    /**
     * Position whose isSelect flag is set, or -1 when none is.
     */
    private var lastSelectedPosition: Int = -1
    private var itemClickListener: OnItemClickListener? = null

    /**
     * Order matters: the layout must be set before the lazy views are looked up, and the adapter
     * must be built from a filled dataList before listeners are attached.
     */
    init {
        initDialog()
        initData()
        setupRecyclerView()
        setupClickListeners()
        setInitialSelection()
    }

    /**
     * 设置点击监听器
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.itemClickListener = listener
    }

    /**
     * 初始化Dialog
     */
    fun initDialog() {
        setContentView(R.layout.dialog_choose_week)
        window?.run {
            setGravity(Gravity.BOTTOM)
            attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                window?.attributes = this
            }
            setWindowAnimations(R.style.BottomDialogAnimation)
        }
    }

    /**
     * 初始化周数数据
     */
    fun initData() {
        dataList.clear()

        // Positions 0 to 24 map to weeks 1 to 25; with currentWeek 8, only position 7 gets
        // isNowWeek.
        val newDataList = List(MAX_WEEKS) { index ->
            val weekNum = index + 1
            WeekRangeNoBean(
                number = weekNum,
                isNowWeek = weekNum == currentWeek
            )
        }

        dataList.addAll(newDataList)
    }

    /**
     * 设置RecyclerView
     */
    fun setupRecyclerView() {
        // The adapter receives this same list, so the isSelect changes made below are what it
        // redraws.
        adapter = WeekRangeAdapter(context, dataList)

        recyclerView.apply {
            layoutManager = GridLayoutManager(context, GRID_COLUMNS)
            adapter = this@WeekSwitchDialog.adapter
        }
    }

    /**
     * 设置点击监听器
     */
    fun setupClickListeners() {
        confirmButton.setOnClickListener(this)
        adapter.setOnItemSelectListener(object : WeekRangeAdapter.OnItemSelectListener {
            override fun onItemSelect(position: Int) {
                onWeekSelected(position)
            }
        })
    }

    /**
     * 设置初始选中周数
     */
    fun setInitialSelection() {
        // Example: initialWeek 3 selects position 2, while 0 or 26 leaves nothing selected.
        // isUserAction is false here, so no listener call happens.
        val initialSelectionWeek = if (initialWeek in 1..<26) initialWeek - 1 else -1
        if (initialSelectionWeek >= 0) {
            setSelectedWeek(initialSelectionWeek, isUserAction = false)
        } else {
            selectedWeekNum = -1
            lastSelectedPosition = -1
        }
    }

    /**
     * 处理用户选择周数
     */
    fun onWeekSelected(position: Int) {
        setSelectedWeek(position, isUserAction = true)
        // Closes even when the tap hit the already-selected week, and in that case no callback is
        // made.
        dismiss()
    }

    /**
     * 设置选中周数
     */
    fun setSelectedWeek(position: Int, isUserAction: Boolean) {
        if (position < 0 || position >= dataList.size) return
        // Reselecting the same position is ignored, so one week is never reported twice in a row.
        if (position == lastSelectedPosition) return

        selectedWeekNum = position

        updateSelectionState(position)
        notifyItemChanges(position)

        if (isUserAction) {
            // Example: a tap at position 4 reports week 5 with isConfirmed false.
            itemClickListener?.onClick(selectedWeekNum + 1, false)
        }

        // Updated only after the flag and notify steps, because both read the old value to clear
        // and redraw the previous cell.
        lastSelectedPosition = position
    }

    /**
     * 更新选中状态
     */
    fun updateSelectionState(newPosition: Int) {
        // The old flag is cleared before the new one is set, so at most one item is selected.
        if (lastSelectedPosition != -1 && lastSelectedPosition < dataList.size) {
            dataList[lastSelectedPosition].isSelect = false
        }
        dataList[newPosition].isSelect = true
    }

    /**
     * 通知适配器数据变化
     */
    fun notifyItemChanges(newPosition: Int) {
        if (lastSelectedPosition != -1 && lastSelectedPosition < dataList.size) {
            adapter.notifyItemChanged(lastSelectedPosition)
        }
        adapter.notifyItemChanged(newPosition)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_confirm -> setAsCurrentWeek()
        }
    }

    /**
     * 打开学期设置页以设置当前周数
     */
    fun setAsCurrentWeek() {
        context.startActivity(Intent(context, SemesterSettingsActivity::class.java))
        dismiss()
    }

    /**
     * 确认当前选中的周数
     */
    fun confirmSelection() {
        itemClickListener?.onClick(selectedWeekNum + 1, true)
        dismiss()
    }

    /**
     * 监听选择周数事件
     */
    fun interface OnItemClickListener {
        fun onClick(weekNum: Int, isConfirmed: Boolean)
    }

    companion object {
        const val MAX_WEEKS = 25
        const val GRID_COLUMNS = 5
    }
}
