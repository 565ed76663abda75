/*
 * Bottom-sheet dialog that lets the user pick a school year and a term from two wheel pickers,
 * then hands the choice to a registered callback. Construction runs in a fixed order: the layout
 * is set before views are looked up, the pickers are filled before defaults are selected, and
 * click handlers are wired last. Defaults come from today's date and are applied after the
 * constructor's work has finished. Confirm reports the year label and a 1-based term, then
 * dismisses.
 */
package com.tmall.campus.course.semester

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.tmall.campus.course.R
import com.tmall.campus.course.base.wheelpicker.WheelPicker
import java.util.Calendar

/**
 * 学期管理弹窗
 */
class SemesterManageDialog(context: Context) : Dialog(context, R.style.BottomSheetDialog), View.OnClickListener {
    /**
     * Receives the chosen year label and the 1-based term number. It stays null until
     * setOnChooseListener is called; in that case confirm only dismisses.
     */
    private var onChooseListener : ((String, Int)->Unit)? = null
    private val yearData = mutableListOf<String>()
    private val termData = mutableListOf<String>()
    private lateinit var yearPicker: WheelPicker
    private lateinit var termPicker: WheelPicker

    init {
        initializeDialog()
        initializeViews()
        initializeData()
        setupClickListeners()
    }

    private fun initializeDialog() {
        setContentView(R.layout.dialog_semester_create)

        val window = window
        window?.apply {
            // Anchors the sheet to the bottom and stretches it to full width, with height
            // following the content.
            setGravity(Gravity.BOTTOM)
            val params: WindowManager.LayoutParams = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT

            attributes = params
        }
    }

    private fun initializeViews() {
        yearPicker = findViewById(R.id.year_wp)
        termPicker = findViewById(R.id.term_wp)
    }

    private fun initializeData() {
        yearData.apply {
            add("2018-2019")
            add("2019-2020")
            add("2020-2021")
            add("2021-2022")
            add("2022-2023")
            add("2023-2024")
            add("2024-2025")
            add("2025-2026")
            add("2026-2027")
            add("2027-2028")
            add("2028-2029")
            add("2029-2030")
            add("2030-2031")
        }

        termData.apply {
            add("第1学期")
            add("第2学期")
            add("第3学期")
        }

        setupPicker()

        // Posting to the view's message queue applies the default selection after initialisation
        // completes rather than during the constructor.
        yearPicker.post {
            setDefaultValues()
        }
    }

    private fun setupClickListeners() {
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
    }
    private fun setupPicker() {
        yearPicker.setData(yearData)
        termPicker.setData(termData)
        yearPicker.setAtmospheric(true)
        termPicker.setAtmospheric(true)
    }

    /**
     * 设置默认值
     */
    private fun setDefaultValues() {
        val calender = Calendar.getInstance()
        val currentYear = calender.get(Calendar.YEAR)
        val month   = calender.get(Calendar.MONTH) + 1 // +1因为Calendar月份从0开始
        val day   = calender.get(Calendar.DAY_OF_MONTH)

        // 确定当前学期（1或2）
        val currentTerm = if (month >= 7) {
            if (month == 7) {
                // 7月1日及以后算第1学期
                if (day >= 1) 1 else 2
            } else {
                1 // 8-12月都是第1学期
            }
        } else {
            2 // 1-6月都是第2学期
        }

        // 确定当前学年范围（根据当前月份推算）
        val currentSchoolYear = when (currentTerm) {
            1 -> "$currentYear-${currentYear+1}" // 7月-12月是 当前年-次年
            else -> "${currentYear-1}-$currentYear" // 1月-6月是 前-今年
        }

        // 直接查找匹配的学年位置
        val yearPosition = yearData.indexOf(currentSchoolYear)
        // A label outside the fixed 2018-2019 to 2030-2031 list, such as 2031-2032, is not
        // selected.
        if (yearPosition >= 0) {
            yearPicker.setSelectedItemPosition(yearPosition)
        }

        // Term 1 or 2 maps to wheel index 0 or 1, so the third term is never chosen by default.
        termPicker.setSelectedItemPosition(currentTerm - 1)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> dismiss()
            R.id.tv_confirm -> handleConfirmClick()
        }
    }
    private fun handleConfirmClick() {
        // The year is read back from yearData by position, so the list and the picker's data must
        // stay in the same order.
        var year = yearData[yearPicker.getCurrentItemPosition()]
        onChooseListener?.invoke(year, termPicker.getCurrentItemPosition()+1)
        dismiss()
    }

    fun setOnChooseListener(listener: (String, Int) -> Unit) {
        onChooseListener = listener
    }
}
