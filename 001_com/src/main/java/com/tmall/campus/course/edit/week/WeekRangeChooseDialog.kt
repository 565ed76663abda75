/*
 * Builds a bottom dialog with a five-column grid of 25 week cells, plus single-week, double-week
 * and select-all toggles, and preloads the weeks from a CourseInfo. The dialog owns the bean list
 * and shares it with WeekRangeAdapter. A grid tap flips one bean and then recomputes which toggle
 * icon is lit, while a toggle tap rewrites every bean. On confirm, the chosen weeks go to
 * OnItemClickListener and the dialog closes.
 */
package com.tmall.campus.course.edit.week

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.course.base.utils.CourseUtils
import com.tmall.campus.course.home.CourseInfo

class WeekRangeChooseDialog @SuppressLint("MissingInflatedId") constructor(
    context: Context,
    private val courseInfo: CourseInfo?
) : Dialog(context, R.style.BottomSheetDialog),
    View.OnClickListener {

    interface OnItemClickListener {
        /**
         * From confirm, weekString is space-separated in ascending order, for example "1 3 5", and
         * weekList holds the same numbers as strings, for example ["1","3","5"].
         */
        fun onClick(weekString: String?, weekList: List<String?>?)
    }
    
    enum class SelectionType(val value: Int) {
        NONE(0),              // 未选择
        SINGLE_WEEK(1),       // 单周
        DOUBLE_WEEK(2),       // 双周
        ALL_WEEKS(3)          // 全部周
    }
    
    companion object {
        const val TOTAL_WEEKS = 25
        const val GRID_COLUMNS = 5
    }

    private var clickListener: OnItemClickListener? = null
    
    /**
     * The same list object is handed to the adapter, so edits made here appear once a notify call
     * follows.
     */
    private val weekRangeNoBeans = mutableListOf<WeekRangeNoBean>()
    private lateinit var weekRangeAdapter: WeekRangeAdapter
    private lateinit var weekNumberRecycler: RecyclerView
    private lateinit var singleWeekImage: ImageView
    private lateinit var doubleWeekImage: ImageView
    private lateinit var selectAllImage: ImageView

    /**
     * After a grid tap this is derived from the selected weeks; after a toggle tap it decides
     * which weeks are selected.
     */
    private var selectedType: SelectionType = SelectionType.NONE

    /**
     * Order matters: the content view must exist before views are looked up, and the beans before
     * the adapter is built. The lateinit adapter and images must also be set before
     * loadInitialWeeks uses them, or it throws.
     */
    init {
        initializeDialog()
        initializeViews()
        initializeData()
        setupRecyclerView()
        setupClickListeners()
        loadInitialWeeks()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }

    private fun initializeDialog() {
        window?.setGravity(Gravity.BOTTOM)
        setContentView(R.layout.dialog_week_range)

        window?.apply {
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    private fun initializeViews() {
        singleWeekImage = findViewById(R.id.iv_single_week)
        doubleWeekImage = findViewById(R.id.iv_double_week)
        selectAllImage = findViewById(R.id.iv_select_all)
        weekNumberRecycler = findViewById(R.id.rv_week_number)
    }

    private fun initializeData() {
        // Gives NONE as the starting type, since no week is selected yet; the icons are not drawn
        // until a later update.
        selectedType = SelectionType.NONE

        repeat(TOTAL_WEEKS) { index ->
            weekRangeNoBeans.add(WeekRangeNoBean(index + 1, false, false))
        }
    }

    private fun setupRecyclerView() {
        weekRangeAdapter = WeekRangeAdapter(context, weekRangeNoBeans)
        weekNumberRecycler.run {
            layoutManager = GridLayoutManager(context, GRID_COLUMNS)
            adapter = weekRangeAdapter
        }

        weekRangeAdapter.setOnItemSelectListener(object : WeekRangeAdapter.OnItemSelectListener {
            override fun onItemSelect(position: Int) {
                toggleWeekSelection(position)
            }
        })
    }

    private fun setupClickListeners() {
        val clickTargets = listOf(
            R.id.ll_single_week,
            R.id.ll_double_week,
            R.id.ll_select_all,
            R.id.tv_cancel,
            R.id.tv_confirm
        )

        clickTargets.forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    /**
     * Flips only the tapped week; the toggle type is then re-derived but not applied, so no other
     * week changes.
     */
    private fun toggleWeekSelection(position: Int) {
        weekRangeNoBeans[position].isSelect = !weekRangeNoBeans[position].isSelect
        weekRangeAdapter.notifyItemChanged(position)

        // 根据选中的周数自动更新选择类型
        updateSelectionTypeBasedOnWeeks()
    }

    private fun loadInitialWeeks() {
        courseInfo?.let { course ->
            val weekArray = course.weekArray
            // Each bean is selected only if weekArray contains its number, so weeks outside 1..25
            // are dropped. With a null courseInfo neither the weeks nor the icons are touched.
            weekRangeNoBeans.forEachIndexed { index, weekBean ->
                val weekNumber = index + 1
                if (weekNumber <= TOTAL_WEEKS) {
                    weekBean.isSelect = weekArray.contains(weekNumber)
                }
            }
            weekRangeAdapter.notifyDataSetChanged()
            
            // 初始化选择类型
            updateSelectionTypeBasedOnWeeks()
        }
    }

    /**
     * Icons are refreshed first, then every bean is overwritten, so choosing a toggle discards any
     * manual picks.
     */
    private fun setSelectionType(type: SelectionType) {
        selectedType = type
        updateSelectionImages()
        updateWeekSelections()
    }

    private fun updateSelectionImages() {
        val hasSelectIcon = R.drawable.icon_has_select
        val notSelectIcon = R.drawable.icon_not_select

        singleWeekImage.setImageResource(
            if (selectedType == SelectionType.SINGLE_WEEK) hasSelectIcon else notSelectIcon
        )
        doubleWeekImage.setImageResource(
            if (selectedType == SelectionType.DOUBLE_WEEK) hasSelectIcon else notSelectIcon
        )
        selectAllImage.setImageResource(
            if (selectedType == SelectionType.ALL_WEEKS) hasSelectIcon else notSelectIcon
        )
    }

    private fun updateWeekSelections() {
        weekRangeNoBeans.forEachIndexed { index, weekBean ->
            weekBean.isSelect = when (selectedType) {
                SelectionType.NONE -> false // 清空所有选择
                // Parity is taken on the index, not the week number. Indices 0, 2, 4 are weeks 1,
                // 3, 5, so SINGLE_WEEK selects the 13 odd weeks and DOUBLE_WEEK the 12 even ones.
                SelectionType.SINGLE_WEEK -> index % 2 == 0  // 单周：0,2,4,6...
                SelectionType.DOUBLE_WEEK -> index % 2 == 1  // 双周：1,3,5,7...
                SelectionType.ALL_WEEKS -> true
            }
        }
        weekRangeAdapter.notifyDataSetChanged()
    }
    
    /**
     * 根据当前选中的周数自动更新选择类型
     */
    private fun updateSelectionTypeBasedOnWeeks() {
        // The selected weeks are turned into text by CourseUtils.getWeeks and compared with three
        // fixed labels, and any other text gives NONE. Unlike setSelectionType, this changes only
        // the icons, never the weeks.
        val weekString = getSelectedWeeksString()
        val weekDisplayText = CourseUtils.getWeeks(weekString)
        
        val newSelectionType = when (weekDisplayText) {
            "第1-25周" -> SelectionType.ALL_WEEKS
            "第1-25周（双周）" -> SelectionType.DOUBLE_WEEK
            "第1-25周（单周）" -> SelectionType.SINGLE_WEEK
            else -> SelectionType.NONE
        }
        
        // 更新选择类型
        selectedType = newSelectionType
        
        // 更新对应的图标显示
        updateSelectionImages()
    }

    /**
     * Follows list order, so the numbers come out ascending; with no week selected the result is
     * an empty string.
     */
    private fun getSelectedWeeksString(): String {
        return weekRangeNoBeans
            .filter { it.isSelect }
            .joinToString(" ") { it.number.toString() }
    }
    
    private fun getSelectedWeeksList(): List<String> {
        return weekRangeNoBeans
            .filter { it.isSelect }
            .map { it.number.toString() }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_single_week -> handleSingleWeekClick()
            R.id.ll_double_week -> handleDoubleWeekClick()
            R.id.ll_select_all -> handleSelectAllClick()
            R.id.tv_cancel -> dismiss()
            R.id.tv_confirm -> handleConfirmClick()
        }
    }

    private fun handleSingleWeekClick() {
        // Tapping the active toggle again switches to NONE, which clears every week; tapping a
        // different toggle replaces it.
        val newType = if (selectedType == SelectionType.SINGLE_WEEK) 
            SelectionType.NONE else SelectionType.SINGLE_WEEK
        setSelectionType(newType)
    }

    private fun handleDoubleWeekClick() {
        val newType = if (selectedType == SelectionType.DOUBLE_WEEK) 
            SelectionType.NONE else SelectionType.DOUBLE_WEEK
        setSelectionType(newType)
    }

    private fun handleSelectAllClick() {
        val newType = if (selectedType == SelectionType.ALL_WEEKS) 
            SelectionType.NONE else SelectionType.ALL_WEEKS
        setSelectionType(newType)
    }

    private fun handleConfirmClick() {
        val selectedWeeksString = getSelectedWeeksString()

        // An empty string means no week is selected, so a toast is shown and the dialog stays
        // open. Otherwise the dialog closes after the callback, even when no listener is set.
        if (selectedWeeksString.isNotEmpty()) {
            clickListener?.onClick(selectedWeeksString, getSelectedWeeksList())
            dismiss()
        } else {
            CourseToast.showToast("请选择周数")
        }
    }
}
