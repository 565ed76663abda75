/*
 * Lets the user enter one expense or income bill: pick a category from a draggable four-column
 * grid, type an amount on a numeric keypad, and set a date and a note. Any BillParams passed in
 * the intent are applied once from startWork, which seeds type, category, note, amount and date
 * into ManualBillViewModel. The activity then mirrors the view model's LiveData onto the tabs,
 * amount, date label and sliding bottom panel. On confirm, select mode returns the current entry
 * at once; other modes ask the view model to complete, and the completedBills/completeError
 * observers report through WVCallbackManager and setResult. initData must run before initView and
 * startWork, because every listener and observer reads the lateinit viewModel.
 */
package com.tmall.campus.bill.manual

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.dragswipe.QuickDragAndSwipe
import com.didi.drouter.annotation.Router
import com.tmall.campus.R
import com.tmall.campus.bill.bean.AccountCategory
import com.tmall.campus.bill.bean.BillItem
import com.tmall.campus.bill.bean.BillParams
import com.tmall.campus.bill.bean.BillSourceType
import com.tmall.campus.bill.dialog.BillDatePickerDialog
import com.tmall.campus.bill.dialog.InputEditContentDialog
import com.tmall.campus.bill.manual.adapter.CategoryAdapter
import com.tmall.campus.route.WVCallbackManager
import com.chad.library.adapter4.dragswipe.listener.OnItemDragListener
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.utils.StatusBarUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 手动记账页面
 * 页面路由：aiBookkeeping/input
 */
@Router(path = "aiBookkeeping/input")
class ManualBillActivity : BaseActivity() {

    companion object {
    }

    /**
     * Assigned only in initData; any listener or observer that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ManualBillViewModel

    // 传入的账单参数
    var pendingBillParams: BillParams? = null
    /**
     * Set to true as the last step of applyBillParams, so only the first call applies anything.
     * It lives in the view model, so a rotation keeps it with the user's edits, while a restarted
     * process, which lost them, applies the params again. pendingBillParams keeps that call's mode,
     * which decides what confirming and the result observers do. The date observer keeps its
     * billTime rewritten.
     */
    var hasAppliedBillParams: Boolean
        get() = viewModel.hasAppliedBillParams
        set(value) { viewModel.hasAppliedBillParams = value }

    lateinit var tvTabExpense: TextView
    lateinit var tvTabIncome: TextView
    lateinit var indicatorExpense: View
    lateinit var indicatorIncome: View
    lateinit var tvDetailTitle: TextView
    lateinit var tvCurrency: TextView
    lateinit var tvAmount: TextView
    lateinit var tvDate: TextView
    lateinit var tvDescription: TextView
    lateinit var rvCategories: RecyclerView
    lateinit var ivEditAmount: ImageView
    lateinit var keyboard: NumericKeyboardView
    lateinit var layoutBottomArea: View
    lateinit var categoryAdapter: CategoryAdapter

    // 拖拽排序标志
    var isDragging = false

    override fun getTrackPageName(): String = "bill_manual"

    override fun getLayoutId(): Int = R.layout.activity_manual_bill

    override fun initData() {
        // ViewModelProvider scoped to this activity returns the same ManualBillViewModel instance
        // across configuration changes, so typed amounts and selections survive rotation.
        viewModel = ViewModelProvider(this).get(ManualBillViewModel::class.java)
    }

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)

        // Tab 相关
        tvTabExpense = findViewById(R.id.tv_tab_expense)
        tvTabIncome = findViewById(R.id.tv_tab_income)
        indicatorExpense = findViewById(R.id.indicator_expense)
        indicatorIncome = findViewById(R.id.indicator_income)
        tvDetailTitle = findViewById(R.id.tv_detail_title)

        // 详细区域
        tvCurrency = findViewById(R.id.tv_currency)
        tvAmount = findViewById(R.id.tv_amount)
        tvDate = findViewById(R.id.tv_date)
        tvDescription = findViewById(R.id.tv_description)

        // 分类列表
        rvCategories = findViewById(R.id.rv_categories)

        // 键盘
        ivEditAmount = findViewById(R.id.iv_edit_amount)
        keyboard = findViewById(R.id.keyboard)
        layoutBottomArea = findViewById(R.id.layout_bottom_area)

        // 初始化分类列表
        setupCategoryList()

        // Tab 点击
        setupTabClicks()

        // 底部区域点击
        setupBottomPanel()

        // 键盘回调
        setupKeyboard()

        // 观察数据变化
        observeViewModel()
    }

    override fun startWork() {
        // 加载分类数据
        viewModel.init()

        // 如果有编辑参数，应用它
        val params = intent.getSerializableExtra("bill_params") as? BillParams
        // The safe cast gives null when the extra is missing or of another type. pendingBillParams
        // then stays null, and the completedBills observer ignores every result.
        params?.let {
            if (pendingBillParams == null) pendingBillParams = it
            applyBillParams(it)
        }
    }

    /**
     * 应用传入的参数
     * 只应用一次，避免重复设置
     */
    fun applyBillParams(billParams: BillParams) {
        // 如果已经应用过，不再重复应用
        if (hasAppliedBillParams) {
            return
        }
        
        // Stored before anything else is applied, because observers fired by the calls below read
        // pendingBillParams.
        pendingBillParams = billParams

        // With an item, each non-null field is pushed into the view model. With no item, only
        // create mode does anything: it forces the expense tab.
        billParams.item?.let { item ->
            // 设置类型
            when (item.type) {
                "expense" -> viewModel.switchType("expense")
                "income" -> viewModel.switchType("income")
            }

            // 设置分类（在数据加载后）
            item.categoryCode?.let { code ->
                viewModel.categories.observe(this, object : Observer<List<AccountCategory.CategoryItem>> {
                    // Categories may not be loaded yet, so this observer checks every emission for
                    // the code. It removes itself only once the code is found. For example, a
                    // match at index 3 calls selectCategory(3) and detaches; if the code never
                    // appears, the observer stays attached for the activity's lifetime.
                    override fun onChanged(categories: List<AccountCategory.CategoryItem>) {
                        val index = categories.indexOfFirst { it.categoryCode == code }
                        if (index >= 0) {
                            viewModel.selectCategory(index)
                            viewModel.categories.removeObserver(this)
                        }
                    }
                })
            }

            // 设置备注
            item.remark?.let { remark ->
                ensureDetailEntryExists()
                // ensureDetailEntryExists runs first, so the note always has a current detail
                // entry to land on. The same holds for the amount below.
                viewModel.setCurrentDetailNote(remark)
                tvDescription.text = remark
            }

            // 设置金额
            item.amount?.let { amount ->
                if (amount > 0) {
                    ensureDetailEntryExists()
                    // Zero or negative amounts are skipped. A Double prints with its decimal, so
                    // 12.0 becomes "12.0" in the amount text.
                    viewModel.setAmountText(amount.toString())
                }
            }

            // 设置日期
            item.billTime?.let { billTime ->
                try {
                    // Only the date part is kept; hours and minutes are parsed but dropped.
                    // Calendar.MONTH is zero-based and is passed on unchanged, the same convention
                    // showDatePicker uses after subtracting 1. If parsing fails, the exception is
                    // swallowed and the view model's date is left as it was.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    sdf.parse(billTime)?.let { date ->
                        val calendar = Calendar.getInstance().apply { time = date }
                        viewModel.setDate(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                        )
                    }
                } catch (e: Exception) {
                    // 日期解析失败时忽略
                }
            }
            Unit
        } ?: run {
            // 没有 item 时（如新建模式），检查 mode
            if (billParams.mode == BillSourceType.CREATE.value) {
                // 新建模式时切换到支出 Tab
                viewModel.switchType("expense")
            }
        }
        
        // 标记为已应用
        hasAppliedBillParams = true
    }

    /**
     * 设置 Tab 点击
     */
    fun setupTabClicks() {
        // Tab clicks pass true as the second argument to switchType, while applyBillParams calls
        // it with only the type.
        findViewById<LinearLayout>(R.id.tab_expense).setOnClickListener {
            viewModel.switchType("expense", true)
        }

        findViewById<LinearLayout>(R.id.tab_income).setOnClickListener {
            viewModel.switchType("income", true)
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // The canceled result is set before finish so the caller receives RESULT_CANCELED
            // rather than no result.
            errorResult()
            finish()
        }
    }

    /**
     * 设置分类列表
     */
    fun setupCategoryList() {
        categoryAdapter = CategoryAdapter()
        val gridLayoutManager = GridLayoutManager(this, 4)

        rvCategories.apply {
            layoutManager = gridLayoutManager
            adapter = categoryAdapter
        }

        // 点击事件
        categoryAdapter.setOnItemClickListener { _, _, position ->
            viewModel.selectCategory(position)
        }

        // 拖拽排序
        val quickDragAndSwipe = QuickDragAndSwipe()
        // The adapter is the data callback, so the drag helper reorders the adapter's own list
        // while the listener below mirrors each move into the view model.
        quickDragAndSwipe.setDataCallback(categoryAdapter)
        // 配置拖拽方向：上下左右都可以拖拽
        quickDragAndSwipe.setDragMoveFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)

        // 设置拖拽监听
        quickDragAndSwipe.setItemDragListener(object : OnItemDragListener {
            // Called for each intermediate swap during a drag, so the view model's order follows
            // the adapter step by step rather than only at the end.
            override fun onItemDragMoving(
                source: RecyclerView.ViewHolder,
                from: Int,
                target: RecyclerView.ViewHolder,
                to: Int
            ) {
                // 实时更新 ViewModel 中的排序
                viewModel.onCategoryMoved(from, to)
            }

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                isDragging = true
                VibratorUtil.performVibration()
            }

            // Order matters here: save, clear isDragging, then resubmit. The categories observer
            // skipped every emission while dragging, so the view model's current list is pushed
            // explicitly to bring the adapter back in step.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                // 拖拽结束，保存排序
                viewModel.saveCategoryOrder()
                isDragging = false
                // 强制刷新数据，保证排序与数据层一致
                categoryAdapter.submitList(viewModel.categories.value)
            }
        })

        quickDragAndSwipe.attachToRecyclerView(rvCategories)
    }

    /**
     * 设置底部面板
     */
    fun setupBottomPanel() {
        findViewById<LinearLayout>(R.id.layout_date_picker).setOnClickListener {
            showDatePicker()
        }

        // The edit icon opens the note dialog, not the keypad.
        ivEditAmount.setOnClickListener {
            showNoteEditDialog()
        }
    }

    fun showNoteEditDialog() {
        val dialog = InputEditContentDialog()
        val currentNote = tvDescription.text?.toString()?.trim().orEmpty()
        dialog.initialContent = currentNote
        // Runs on every dismissal: the trimmed content is saved even when unchanged, and an empty
        // result clears the note.
        dialog.onDismissListener = { content ->
            val note = content.trim()
            ensureDetailEntryExists()
            viewModel.setCurrentDetailNote(note)
            tvDescription.text = note
        }
        dialog.show(supportFragmentManager, "InputEditContentDialog")
    }

    /**
     * 设置键盘点击
     */
    fun setupKeyboard() {
        keyboard.onKeyListener = object : NumericKeyboardView.OnKeyListener {
            override fun onNumberClick(number: String) {
                // Digits and the dot create a detail entry if none exists. Delete, operators and
                // clear act only on whatever entry is already there.
                ensureDetailEntryExists()
                viewModel.appendNumber(number)
            }

            override fun onDotClick() {
                ensureDetailEntryExists()
                viewModel.appendDot()
            }

            override fun onDeleteClick() {
                viewModel.backspace()
            }

            override fun onPlusClick() {
                viewModel.appendOperator("+")
            }

            override fun onMinusClick() {
                viewModel.appendOperator("-")
            }

            override fun onConfirmClick() {
                // 点击完成时，先计算表达式
                completeInput()
            }

            override fun onClearClick() {
                viewModel.clearAmount()
            }
        }
    }

    /**
     * Adds an entry when the list is null or empty, or when the index is null or negative. A null
     * index becomes -1, so a missing index also triggers addNewDetail.
     */
    fun ensureDetailEntryExists() {
        val detailItems = viewModel.detailItems.value
        val currentIndex = viewModel.currentDetailIndex.value ?: -1
        if (detailItems.isNullOrEmpty() || currentIndex < 0) {
            viewModel.addNewDetail()
        }
    }

    private fun observeViewModel() {
        // 类型切换
        viewModel.selectedType.observe(this) { type ->
            updateTabState(type)
            // Every type change, including the initial value, slides the panel away. It comes back
            // only when a category index of 0 or more is emitted.
            hideBottomArea()
        }

        // 分类列表
        viewModel.categories.observe(this) { categories ->
            // 如果正在拖拽，跳过自动刷新
            if (isDragging) {
                // While a drag is in progress, submitting a new list would fight the drag helper's
                // live reordering. onItemDragEnd resubmits the list once the drag finishes.
                return@observe
            }
            // When no type has been emitted yet, the adapter is told "expense".
            val currentType = viewModel.selectedType.value ?: "expense"
            categoryAdapter.categoryType = currentType
            categoryAdapter.submitList(categories)
        }

        // 选中分类
        viewModel.selectedCategoryIndex.observe(this) { index ->
            categoryAdapter.selectedPosition = index

            // A negative index means no selection. It never hides the panel; hiding happens only
            // on type changes.
            if (index >= 0) {
                if (layoutBottomArea.visibility != View.VISIBLE) {
                    showBottomArea()
                }
            }
        }

        // 金额文本
        viewModel.amountText.observe(this) { text ->
            tvAmount.text = text
        }

        // 日期
        viewModel.selectedDate.observe(this) { _ ->
            tvDate.text = viewModel.getFormattedDate()

            // Keeps pendingBillParams' billTime in step with the picked date so results carry it.
            // When pendingBillParams or its item is null, it stays null.
            pendingBillParams = pendingBillParams?.copy(
                item = pendingBillParams?.item?.copy(
                    billTime = viewModel.getFormattedDateTime()
                )
            )
        }

        // Ignored when no BillParams were supplied or when the emission is null. The returned item
        // is built from the current detail entry, using index 0 when the index is null, and from
        // the type tab. billTime comes from pendingBillParams, which the date observer keeps
        // current. In create mode, successResult also sets RESULT_OK and finishes.
        viewModel.completedBills.observe(this) { bills ->
            val billParams = pendingBillParams ?: return@observe
            if (bills == null) return@observe

            val bill = viewModel.detailItems.value
                ?.getOrNull(viewModel.currentDetailIndex.value ?: 0)

            val billParamsUpdated = BillParams(
                mode = billParams.mode,
                item = BillItem(
                    id = billParams.item?.id,
                    type = viewModel.selectedType.value,
                    categoryCode = bill?.categoryCode,
                    categoryName = bill?.categoryName,
                    categoryIcon = bill?.categoryIcon,
                    amount = bill?.amount?.toDoubleOrNull(),
                    remark = bill?.note,
                    billTime = billParams.item?.billTime,
                )
            )

            // 回调结果并关闭页面
            WVCallbackManager.setCallbackResult(intent, billParamsUpdated)

            // 新建模式下返回结果
            if (pendingBillParams?.mode == BillSourceType.CREATE.value) successResult()

            finish()
        }

        // The web callback is always cleared with a null result, even when there is no message to
        // toast. In create mode RESULT_CANCELED is set, but the page stays open so the user can
        // retry.
        viewModel.completeError.observe(this) { error ->
            WVCallbackManager.setCallbackResult(intent, null as String?)

            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            }

            // 新建模式下返回取消结果
            if (pendingBillParams?.mode == BillSourceType.CREATE.value) errorResult()
        }
    }

    /**
     * 更新类型 Tab 状态
     */
    fun updateTabState(type: String) {
        // Any type other than "expense" is styled as income.
        val isExpense = type == "expense"

        tvTabExpense.textSize = if (isExpense) 16f else 15f
        tvTabExpense.paint.isFakeBoldText = isExpense
        indicatorExpense.visibility = if (isExpense) View.VISIBLE else View.INVISIBLE

        tvTabIncome.textSize = if (!isExpense) 16f else 15f
        tvTabIncome.paint.isFakeBoldText = !isExpense
        indicatorIncome.visibility = if (!isExpense) View.VISIBLE else View.INVISIBLE

        tvDetailTitle.text = getString(if (isExpense) R.string.bill_expense_detail else R.string.bill_income_detail)

        // The hex literals are Long values; toInt keeps their low 32 bits, which is the ARGB Int
        // that setTextColor expects.
        val color = if (isExpense) 0xFFFF2842.toInt() else 0xFF52C41A.toInt()
        tvCurrency.setTextColor(color)
        tvAmount.setTextColor(color)
        tvAmount.setHintTextColor(color)
    }

    /**
     * 显示日期选择器
     */
    fun showDatePicker() {
        // The dialog takes a one-based month, so 1 is added here and subtracted in the callback.
        // For example, Calendar.MONTH 0 goes out as 1 and comes back as 0.
        val currentDate = viewModel.selectedDate.value ?: Calendar.getInstance()

        val dialog = BillDatePickerDialog.newInstance(
            currentDate.get(Calendar.YEAR),
            currentDate.get(Calendar.MONTH) + 1,
            currentDate.get(Calendar.DAY_OF_MONTH)
        )

        dialog.setOnDateSelected { year, month, day ->
            viewModel.setDate(year, month - 1, day)
        }

        dialog.show(supportFragmentManager, "BillDatePickerDialog")
    }

    /**
     * 显示底部区域
     */
    fun showBottomArea() {
        layoutBottomArea.visibility = View.VISIBLE
        // Alpha starts at 0 because the height is unknown until layout. The posted block runs
        // after layout, moves the panel down by its own height, makes it opaque, and slides it up
        // over 250 ms.
        layoutBottomArea.alpha = 0f

        layoutBottomArea.post {
            val height = layoutBottomArea.height.toFloat()
            layoutBottomArea.translationY = height
            layoutBottomArea.alpha = 1f

            layoutBottomArea.animate()
                .translationY(0f)
                .setDuration(250)
                .start()
        }
    }

    /**
     * 隐藏底部区域
     */
    fun hideBottomArea() {
        // Returns early when the panel is already hidden. Otherwise it slides down by its own
        // height over 200 ms and becomes GONE only when the animation ends.
        if (layoutBottomArea.visibility != View.VISIBLE) return

        layoutBottomArea.animate()
            .translationY(layoutBottomArea.height.toFloat())
            .setDuration(200)
            .withEndAction {
                layoutBottomArea.visibility = View.GONE
            }
            .start()
    }

    /**
     * 完成输入
     */
    fun completeInput() {
        // Select mode returns the current entry at once, without evaluating the expression or
        // checking canComplete.
        if (pendingBillParams?.mode == BillSourceType.SELECT.value) {
            successResult()
            return
        }

        // 先计算表达式，然后判断是否可以完成
        viewModel.evaluateExpression()

        // 使用计算后的结果判断是否可以完成
        if (viewModel.canComplete()) {
            val billId = pendingBillParams?.item?.id
            // This branch is reached only after evaluateExpression has run and canComplete has
            // passed on the result. The id is null when no item was passed in.
            viewModel.complete(billId)
        } else {
            Toast.makeText(this, "请选择分类并输入金额", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 完成
     */
    fun successResult() {
        // The fields match those built by the completedBills observer. A null detail list or index
        // falls back to index 0, and a missing entry yields null fields.
        val bill = viewModel.detailItems.value?.getOrNull(viewModel.currentDetailIndex.value ?: 0)
        val mode = pendingBillParams?.mode
        val id = pendingBillParams?.item?.id
        val type = viewModel.selectedType.value
        val categoryCode = bill?.categoryCode
        val categoryName = bill?.categoryName
        val categoryIcon = bill?.categoryIcon
        val amount = bill?.amount?.toDoubleOrNull()
        val remark =  bill?.note
        val billTime = pendingBillParams?.item?.billTime

        val billParams = BillParams(
            mode, item = BillItem(
                id = id,
                type = type,
                categoryCode = categoryCode,
                categoryName = categoryName,
                categoryIcon = categoryIcon,
                amount = amount,
                remark = remark,
                billTime = billTime
            )
        )

        val resultIntent = Intent().apply {
            // Uses the same "bill_params" key that startWork reads from the incoming intent.
            putExtra("bill_params", billParams)
        }

        setResult(RESULT_OK, resultIntent)

        finish()
    }

    fun errorResult() {
        // The empty Intent carries no extras, so callers see only the canceled code.
        setResult(RESULT_CANCELED, Intent())
    }

    override fun onBackPressed() {
        // The result is set before super finishes the activity, so it is already in place when the
        // activity closes.
        errorResult()
        super.onBackPressed()
    }
}
