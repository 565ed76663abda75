/*
 * A bottom-sheet dialog that lets the user pick a weekday plus a start and end class section on
 * three wheel pickers, then reports the choice to a registered listener. Construction runs a fixed
 * chain: it inflates the layout, looks up the pickers, fills their lists and wires the pickers and
 * buttons, then rebuilds the section lists and schedules the initial selections. The two section
 * pickers correct each other so the end index never stays below the start index. Confirm reads the
 * pickers' current positions, maps them back to the label lists and dismisses the dialog.
 */
package com.tmall.campus.course.edit.section

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.tmall.campus.course.R
import com.tmall.campus.course.base.wheelpicker.WheelPicker

class SectionChooseDialog @SuppressLint("MissingInflatedId") constructor(
    context: Context,
    private val initialWeek: Int,
    private val initialStartSection: Int,
    private val initialEndSection: Int
) : Dialog(context, R.style.BottomSheetDialog), View.OnClickListener {

    companion object {
        /**
         * Section count used both for the first fill and for the rebuild in loadCourseTimeData, so
         * each section wheel holds labels numbered 1 to 14.
         */
        private const val DEFAULT_MAX_SECTIONS = 14
        private const val SELECTION_DELAY_MS = 100L
    }

    private var itemClickListener: OnItemClickListener? = null

    // Wheel pickers
    private lateinit var weekPicker: WheelPicker
    private lateinit var startSectionPicker: WheelPicker
    private lateinit var endSectionPicker: WheelPicker

    // Data lists
    private val weekData: MutableList<String> = mutableListOf()
    private val startSectionData: MutableList<String> = mutableListOf()
    private val endSectionData: MutableList<String> = mutableListOf()

    /**
     * The order matters: the views must be found after setContentView and before any data is
     * assigned to them, because the lateinit pickers are read by the data setup.
     */
    init {
        initializeDialog()
        initializeViews()
        initializeData()
        setupClickListeners()
        loadCourseTimeData()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.itemClickListener = listener
    }

    // region Initialization

    private fun initializeDialog() {
        setContentView(R.layout.dialog_choose_section)
        // If the window is null the dialog keeps its default placement; otherwise it sits at the
        // bottom at full width.
        window?.apply {
            setGravity(android.view.Gravity.BOTTOM)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
    }

    private fun initializeViews() {
        weekPicker = findViewById(R.id.wp_week_selector)
        startSectionPicker = findViewById(R.id.wp_start_section)
        endSectionPicker = findViewById(R.id.wp_end_section)
    }

    private fun initializeData() {
        setupWeekData()
        setupSectionData(DEFAULT_MAX_SECTIONS)
        setupPickerListeners()
        setupAtmosphericEffect()
    }

    private fun setupClickListeners() {
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
    }

    /**
     * The day list is zero-based from Monday, so position 0 is Monday and 6 is Sunday, matching
     * the weekIndex passed to the listener.
     */
    private fun setupWeekData() = weekData.run {
        clear()
        addAll(
            listOf(
                context.getString(R.string.day_monday),
                context.getString(R.string.day_tuesday),
                context.getString(R.string.day_wednesday),
                context.getString(R.string.day_thursday),
                context.getString(R.string.day_friday),
                context.getString(R.string.day_saturday),
                context.getString(R.string.day_sunday)
            )
        )
        weekPicker.data = this
    }

    private fun setupSectionData(maxSections: Int) {
        // clear() runs first because this method is called twice during construction, and without
        // it the second call would append another 14 labels.
        startSectionData.run {
            clear()
            repeat(maxSections) {
                // Position `it` gets the label number it + 1, so position 0 shows section 1.
                add("${context.getString(R.string.section_prefix)}${it + 1}${context.getString(R.string.section_suffix)}")
            }
            startSectionPicker.data = this
        }

        endSectionData.run {
            clear()
            repeat(maxSections) {
                add("${context.getString(R.string.section_prefix)}${it + 1}${context.getString(R.string.section_suffix)}")
            }
            endSectionPicker.data = this
        }
    }

    private fun setupPickerListeners() {
        // Moving the start past the end drags the end along: with the end at 3, choosing start 5
        // moves the end to 5.
        startSectionPicker.setOnItemSelectedListener { _, _, position ->
            if (endSectionPicker.currentItemPosition < position) {
                endSectionPicker.setSelectedItemPosition(position, true)
            }
        }

        endSectionPicker.setOnItemSelectedListener { _, _, position ->
            if (position < startSectionPicker.currentItemPosition) {
                endSectionPicker.setSelectedItemPosition(startSectionPicker.currentItemPosition, true)
            }
        }
    }

    private fun setupAtmosphericEffect() {
        weekPicker.setAtmospheric(true)
        startSectionPicker.setAtmospheric(true)
        endSectionPicker.setAtmospheric(true)
    }

    // endregion

    // region Data Loading and Selection

    private fun loadCourseTimeData() {
        updateMaxSections(DEFAULT_MAX_SECTIONS)
    }

    private fun handleTimeDataResponse(response: String) {
    }

    private fun updateMaxSections(maxSections: Int) {
        setupSectionData(maxSections)
        applyInitialSelections(maxSections)
    }

    private fun applyInitialSelections(maxSections: Int) {
        // Delayed so the pickers have laid out their data before selecting
        Handler(Looper.getMainLooper()).postDelayed({
            // The clamps keep out-of-range inputs from reaching the pickers: with 14 sections, an
            // initial start of 20 becomes 13 and −2 becomes 0, and a week of 9 becomes 6.
            val lastSection = maxSections - 1

            weekPicker.setSelectedItemPosition(initialWeek.coerceIn(0, weekData.size - 1))
            startSectionPicker.setSelectedItemPosition(initialStartSection.coerceIn(0, lastSection))
            endSectionPicker.setSelectedItemPosition(initialEndSection.coerceIn(0, lastSection))
        }, SELECTION_DELAY_MS)
    }

    // endregion

    // region Event Handling

    override fun onClick(view: View) {
        // Clicks from any other view id are ignored.
        when (view.id) {
            R.id.tv_cancel -> dismiss()
            R.id.tv_confirm -> handleConfirmClick()
        }
    }

    private fun handleConfirmClick() {
        // The indices come straight from the pickers, so each text is the label at that position
        // in the list last assigned to that picker.
        val selectedWeek = weekData[weekPicker.currentItemPosition]
        val selectedStartSection = startSectionData[startSectionPicker.currentItemPosition]
        val selectedEndSection = endSectionData[endSectionPicker.currentItemPosition]

        itemClickListener?.onItemClick(
            selectedWeek,
            selectedStartSection,
            selectedEndSection,
            weekPicker.currentItemPosition,
            startSectionPicker.currentItemPosition,
            endSectionPicker.currentItemPosition
        )

        // The dialog closes after confirm even when no listener is registered, in which case the
        // selection is simply dropped.
        dismiss()
    }

    // endregion

    interface OnItemClickListener {
        /**
         * All three indices are zero-based picker positions: section index 0 corresponds to the
         * label showing 1.
         */
        fun onItemClick(
            weekText: String,
            startSectionText: String,
            endSectionText: String,
            weekIndex: Int,
            startSectionIndex: Int,
            endSectionIndex: Int
        )
    }
}
