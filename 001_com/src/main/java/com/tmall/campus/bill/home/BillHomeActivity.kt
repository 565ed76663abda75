/*
 * Runs the bookkeeping home screen: it shows one month's expense, income, balance, budget progress
 * and recent bills from BillHomeViewModel, and turns typed text, voice and photo input into bills
 * to confirm. Click and touch handlers call view-model methods, and LiveData observers write the
 * results back into the views, so the activity keeps little state of its own. The state it does
 * keep is the input source, a dialog-modified flag and a pending edit position. These tie together
 * the result dialog, the ManualBillActivity round trips and analytics. A three-step overlay guide
 * is shown once and remembered in KVPreferences.
 */
package com.tmall.campus.bill.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.asr.nui.CampusASRResult
import com.tmall.campus.R
import com.tmall.campus.bill.bean.BillItem
import com.tmall.campus.bill.bean.BillParams
import com.tmall.campus.bill.bean.BillSourceType
import com.tmall.campus.bill.dialog.BillDetailDialog
import com.tmall.campus.bill.dialog.BillResultDialog
import com.tmall.campus.bill.dialog.MonthPickerDialog
import com.tmall.campus.bill.home.adapter.RecentBillAdapter
import com.tmall.campus.bill.manual.ManualBillActivity
import com.tmall.campus.bill.widget.BudgetProgressView
import com.tmall.campus.bill.widget.VoiceInputView
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.photoselector.PhotoSelector
import com.tmall.campus.route.LocalUrls
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.ui.widget.FixedSmartRefreshLayout
import com.tmall.campus.ui.widget.LoadingPopup
import com.tmall.campus.ui.widget.PostRefreshHeader
import com.tmall.campus.ui.widget.dialog.InputConfirmDialog
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.intercepter.LocalLoginInterceptor
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.kv.KVPreferences
import java.text.DecimalFormat
import java.util.Calendar

/**
 * Opened by router path; the login interceptor runs before the activity starts.
 */
@Router(path = "/ai/bookkeeping", interceptor = [LocalLoginInterceptor::class])
class BillHomeActivity : BaseActivity() {

    private lateinit var viewModel: BillHomeViewModel
    private lateinit var tvMonth: TextView
    private lateinit var tvExpenseAmount: TextView
    private lateinit var tvIncomeAmount: TextView
    private lateinit var tvBalanceAmount: TextView
    private lateinit var layoutBudgetSet: View
    private lateinit var layoutBudgetUnset: FrameLayout
    private lateinit var tvBudgetValue: TextView
    private lateinit var tvBudgetPercentage: TextView
    private lateinit var progressBudget: BudgetProgressView
    private lateinit var tvConsumedAmount: TextView
    private lateinit var tvRemainingAmount: TextView
    private lateinit var tvDailyAvg: TextView
    private lateinit var tvRemainingDaily: TextView
    private lateinit var rvRecentBills: RecyclerView
    private lateinit var layoutRecentBills: FrameLayout
    private lateinit var recentAdapter: RecentBillAdapter

    private lateinit var etBillInput: EditText

    private lateinit var llPhotoEntry: LinearLayout
    private lateinit var scrollView: NestedScrollView
    private val keyboardHelper by lazy { SoftKeyBoardHelper(this) }
    private val loadingPopup by lazy { LoadingPopup() }
    private lateinit var voiceInputView: VoiceInputView
    private lateinit var flVoiceButton: FrameLayout
    private lateinit var switchAutoBill: Switch
    private lateinit var refreshLayout: FixedSmartRefreshLayout
    private lateinit var ivEyeToggle: ImageView
    private lateinit var tvExpenseSymbol: TextView
    private lateinit var ivMonthPrev: ImageView
    private lateinit var ivMonthNext: ImageView

    /**
     * Grouped with two decimals, so 1234.5 shows as "1,234.50" and 0.0 as "0.00".
     */
    private val amountFormat = DecimalFormat("#,##0.00")

    /**
     * Kept so observers and activity results can dismiss or update the dialog that is showing;
     * each show replaces the reference.
     */
    private var billResultDialog: BillResultDialog? = null
    private var billDetailDialog: BillDetailDialog? = null
    /**
     * Non-null only while the guide is showing; finishGuide clears it.
     */
    private var guideOverlay: FrameLayout? = null
    /**
     * Index into the guide arrays; it only grows and is never reset in this class.
     */
    private var guideStep = 0

    override fun getLayoutId(): Int = R.layout.activity_bill_home

    override fun getTrackPageName(): String = "page_ai_bookkeeping"

    /**
     * The view model must exist before initView, because initView's observers and listeners read
     * it.
     */
    override fun initData() {
        viewModel = ViewModelProvider(this).get(BillHomeViewModel::class.java)
    }

    override fun initView() {
        // Translucent status bar with dark icons, so content draws under the status bar.
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)

        tvMonth = findViewById(R.id.tv_month)
        tvExpenseAmount = findViewById(R.id.tv_expense_amount)
        tvIncomeAmount = findViewById(R.id.tv_income_amount)
        tvBalanceAmount = findViewById(R.id.tv_balance_amount)
        layoutBudgetSet = findViewById(R.id.layout_budget_set)
        layoutBudgetUnset = findViewById(R.id.layout_budget_unset)
        tvBudgetValue = findViewById(R.id.tv_budget_value)
        tvBudgetPercentage = findViewById(R.id.tv_budget_percentage)
        progressBudget = findViewById(R.id.progress_budget)
        tvConsumedAmount = findViewById(R.id.tv_consumed_amount)
        tvRemainingAmount = findViewById(R.id.tv_remaining_amount)
        tvDailyAvg = findViewById(R.id.tv_daily_avg)
        tvRemainingDaily = findViewById(R.id.tv_remaining_daily)
        rvRecentBills = findViewById(R.id.rv_recent_bills)
        layoutRecentBills = findViewById(R.id.layout_recent_bills)
        etBillInput = findViewById(R.id.et_bill_input)
        llPhotoEntry = findViewById(R.id.ll_photo_entry)
        scrollView = findViewById(R.id.scroll_view)
        voiceInputView = findViewById(R.id.voice_input_view)
        flVoiceButton = findViewById(R.id.fl_voice_button)
        switchAutoBill = findViewById(R.id.switch_auto_bill)
        refreshLayout = findViewById(R.id.refresh_layout)
        ivEyeToggle = findViewById(R.id.iv_eye_toggle)
        tvExpenseSymbol = findViewById(R.id.tv_expense_symbol)
        ivMonthPrev = findViewById(R.id.iv_month_prev)
        ivMonthNext = findViewById(R.id.iv_month_next)

        // Tapping a recent bill opens its detail dialog, which offers edit and delete.
        recentAdapter = RecentBillAdapter().apply {
            onItemClickListener = { item -> showBillDetailDialog(item) }
        }
        rvRecentBills.layoutManager = LinearLayoutManager(this)
        rvRecentBills.adapter = recentAdapter

        findViewById<View>(R.id.ll_month_selector).setOnThrottleClickListener {
            showMonthPicker()
        }

        findViewById<View>(R.id.iv_month_prev).setOnThrottleClickListener {
            navigatePrevMonth()
        }

        findViewById<View>(R.id.iv_month_next).setOnThrottleClickListener {
            navigateNextMonth()
        }

        findViewById<View>(R.id.ll_statistics).setOnThrottleClickListener {
            onStatisticsClick()
        }

        findViewById<View>(R.id.iv_expense_decoration).setOnThrottleClickListener {
            onBillDetailClick()
        }

        findViewById<View>(R.id.tv_go_set_budget).setOnThrottleClickListener {
            onSetBudgetClick()
        }

        findViewById<View>(R.id.ll_budget_amount).setOnThrottleClickListener {
            onSetBudgetClick()
        }

        findViewById<View>(R.id.ll_manual_entry).setOnThrottleClickListener {
            onManualEntryClick()
        }

        val btnRecord = findViewById<TextView>(R.id.btn_record)
        btnRecord.setOnThrottleClickListener {
            onRecordClick()
        }

        llPhotoEntry.setOnThrottleClickListener {
            onPhotoClick()
        }

        findViewById<View>(R.id.tv_auto_bill).setOnThrottleClickListener {
            showAutoBillHelpDialog()
        }

        // Plain click listener, not throttled, so every tap is logged and toggles. The logged
        // status is read after Android has already flipped the switch, so it is the new state;
        // autoBillEnabled later resets isChecked to the view model's value.
        switchAutoBill.setOnClickListener {
            val status = if (switchAutoBill.isChecked) "on" else "off"
            Logger.viewClick("page_ai_bookkeeping", BlockEnum.AUTO_BOOKKEEPING_SWITCH.block, "switch_status" to status)
            viewModel.toggleAutoBill()
        }

        ivEyeToggle.setOnThrottleClickListener {
            viewModel.toggleAmountVisible()
        }

        initFeedbackEntry()
        initRefreshLayout()

        // Example: a 2400 px decor view and a 900 px keyboard put the keyboard top at 1500; a
        // record button ending at 1620 scrolls the page by 120 px.
        keyboardHelper.setListener(object : SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                // Scroll so the record button stays above the soft keyboard
                val decorViewHeight = window.decorView.height
                val recordLocation = IntArray(2)
                btnRecord.getLocationOnScreen(recordLocation)
                val recordButtonBottom = recordLocation[1] + btnRecord.height
                val keyboardTop = decorViewHeight - height
                if (recordButtonBottom > keyboardTop) {
                    scrollView.scrollBy(0, recordButtonBottom - keyboardTop)
                }
            }

            override fun keyBoardHide(height: Int) {}
        })

        setupVoiceInput()

        val ivVoiceLogo = findViewById<ImageView>(R.id.iv_voice_logo)
        // Loaded from a drawable in the shared UI module rather than this module's resources.
        Glide.with(ivVoiceLogo).load(com.tmall.campus.ui.R.drawable.ic_ai_capsule_logo).into(ivVoiceLogo)

        // Observers are attached last, once every view field is assigned, because LiveData may
        // deliver a value at once.
        observeData()
    }

    /**
     * With an empty config value the right icon is disabled, so there is no feedback entry;
     * otherwise it opens a chat page with that value passed as uid.
     */
    fun initFeedbackEntry() {
        val titleBar = findViewById<CampusTitleBar>(R.id.title_bar)
        val uid = ConfigUtils.readStringConfig("bill_contact_id", "")
        if (uid.isEmpty()) {
            titleBar.disableRightIcon()
        } else {
            titleBar.setOnRightClickListener {
                DRouter.build("/chat/details").putExtra("uid", uid).putExtra("needDecode", false).start(this)
            }
        }
    }

    /**
     * Loads data first, then may lay the first-use guide over the screen.
     */
    override fun startWork() {
        viewModel.loadData()
        showGuideIfNeeded()
    }

    /**
     * guideImages, guideBottomMargins and guideButtonPositions are indexed by the same step, so
     * they must stay the same length and order.
     */
    private val guideImages = intArrayOf(
        R.drawable.bg_guide_1,
        R.drawable.bg_guide_2,
        R.drawable.bg_guide_3
    )
    /**
     * Bottom margins in dp per step; applyGuideLayout multiplies them by screen density.
     */
    private val guideBottomMargins = intArrayOf(32, 21, 0)

    // Per guide step, as ratios of the guide image size: skip button x/y, next button x/y (-1 means no skip button)
    private val guideButtonPositions = arrayOf(
        floatArrayOf(0.317f, 0.425f, 0.638f, 0.425f),
        floatArrayOf(0.338f, 0.133f, 0.623f, 0.133f),
        floatArrayOf(-1f, -1f, 0.637f, 0.085f)
    )

    /**
     * Returns at once once the guide flag is saved, so the guide appears only until it is finished
     * or skipped.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showGuideIfNeeded() {
        if (KVPreferences.get("bill_guide_shown", false)) return

        guideOverlay = findViewById<FrameLayout>(R.id.guide_overlay)
        val ivGuide = findViewById<ImageView>(R.id.iv_guide)
        guideOverlay?.visibility = View.VISIBLE
        // A clickable overlay swallows taps, so the screen beneath cannot be used while the guide
        // shows.
        guideOverlay?.isClickable = true

        applyGuideLayout(ivGuide, 0)

        // Touch points are turned into 0..1 fractions of the image size, so the hit test does not
        // depend on screen density. Returning true for every event keeps the whole gesture on the
        // image.
        ivGuide.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                val touchX = event.x / view.width
                val touchY = event.y / view.height
                handleGuideTouch(ivGuide, touchX, touchY)
            }
            true
        }
    }

    /**
     * A step outside the arrays returns without changing anything.
     */
    fun applyGuideLayout(ivGuide: ImageView, step: Int) {
        val bottomMargin = guideBottomMargins.getOrNull(step) ?: return
        val imageRes = guideImages.getOrNull(step) ?: return
        val density = resources.displayMetrics.density
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Only the first image is pinned bottom-left with a 24 dp start margin; later ones are
        // centred. Example: at density 3, step 1 gets 21 × 3 = 63 px of bottom margin.
        if (step == 0) {
            params.gravity = Gravity.BOTTOM or Gravity.START
            params.marginStart = (24 * density).toInt()
        } else {
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
        params.bottomMargin = (bottomMargin * density).toInt()
        ivGuide.layoutParams = params
        ivGuide.setImageResource(imageRes)
    }

    /**
     * Hits are boxes of ±0.16 wide and ±0.05 high around each button point. Example at step 0: a
     * tap at (0.70, 0.44) is 0.062 and 0.015 from the next button, so it counts as a hit. A
     * negative skip x, as at the last step, turns the skip test off.
     */
    fun handleGuideTouch(ivGuide: ImageView, xRatio: Float, yRatio: Float) {
        val pos = guideButtonPositions.getOrNull(guideStep) ?: return
        val (cancelX, cancelY, confirmX, confirmY) = pos
        val threshold = 0.05f

        val isConfirmHit = kotlin.math.abs(xRatio - confirmX) <= 0.16f
                && kotlin.math.abs(yRatio - confirmY) <= threshold
        val isCancelHit = cancelX >= 0 && kotlin.math.abs(xRatio - cancelX) <= 0.16f
                && kotlin.math.abs(yRatio - cancelY) <= threshold

        // The next button wins when both boxes match. Passing the last step finishes the guide;
        // otherwise the next image is laid out.
        if (isConfirmHit) {
            guideStep++
            if (guideStep >= guideImages.size) {
                finishGuide()
            } else {
                applyGuideLayout(ivGuide, guideStep)
            }
        } else if (isCancelHit) {
            finishGuide()
        }
    }

    fun finishGuide() {
        guideOverlay?.visibility = View.GONE
        guideOverlay = null
        // Storing the flag makes showGuideIfNeeded return early on later launches.
        KVPreferences.put("bill_guide_shown", true)
    }

    fun observeData() {
        viewModel.currentMonth.observe(this) { month ->
            tvMonth.text = month
            // The arrow icons follow the month value, so they stay right after a picker choice or
            // arrow press.
            updateMonthArrows(month)
        }

        viewModel.loadComplete.observe(this) {
            // Fires once each load completes, and ends a pull-to-refresh that is in progress.
            stopRefresh()
        }

        // homeSummary and amountVisible both redraw through updateSummaryUI, which reads the
        // latest of both, so either change refreshes all amounts.
        viewModel.homeSummary.observe(this) {
            updateSummaryUI()
        }

        viewModel.amountVisible.observe(this) { visible ->
            ivEyeToggle.setImageResource(if (visible) R.drawable.ic_bill_eye_open else R.drawable.ic_bill_eye_close)
            updateSummaryUI()
        }

        // Null means nothing to handle. The result is cleared before the dialog opens, so a stored
        // value is not shown twice when the observer sees it again. An empty list gives a toast
        // instead of an empty dialog.
        viewModel.parseResult.observe(this) { items ->
            if (items == null) return@observe
            viewModel.clearParseResult()
            if (items.isEmpty()) {
                ToastUtils.showToast(getString(R.string.bill_parse_empty))
            } else {
                // Copied into an ArrayList, the type BillResultDialog.newInstance takes.
                showBillResultDialog(ArrayList(items))
            }
        }

        viewModel.loading.observe(this) { isLoading ->
            if (isLoading == true) {
                loadingPopup.showLoading(this, true)
            } else {
                loadingPopup.hideLoading()
            }
        }

        // After a save the text input is emptied and the result dialog is closed. The flag is
        // cleared first so the same save is not handled again.
        viewModel.billSaved.observe(this) { saved ->
            if (saved == true) {
                viewModel.clearBillSaved()
                etBillInput.setText("")
                billResultDialog?.dismiss()
                ToastUtils.showToast(getString(R.string.bill_save_success))
            }
        }

        // A delete closes the detail dialog it came from.
        viewModel.billDeleted.observe(this) { deleted ->
            if (deleted == true) {
                viewModel.clearBillDeleted()
                billDetailDialog?.dismiss()
            }
        }

        viewModel.autoBillEnabled.observe(this) { enabled ->
            switchAutoBill.isChecked = enabled
        }
    }

    /**
     * Returns until a summary exists. Visibility counts as true when not yet set, so amounts are
     * shown by default. Every missing amount is shown as 0.00.
     */
    fun updateSummaryUI() {
        val summary = viewModel.homeSummary.value ?: return
        val visible = viewModel.amountVisible.value ?: true
        val overview = summary.assetOverview

        // Expense has its currency sign in a separate view, hidden with the amount. The other
        // amounts embed the ¥ sign in their text.
        tvExpenseSymbol.visibility = if (visible) View.VISIBLE else View.GONE

        tvExpenseAmount.text = if (visible) amountFormat.format(overview?.totalExpense ?: 0.0) else "****"
        tvIncomeAmount.text = if (visible) "\u00A5${amountFormat.format(overview?.totalIncome ?: 0.0)}" else "****"
        tvBalanceAmount.text = if (visible) "\u00A5${amountFormat.format(overview?.balance ?: 0.0)}" else "****"

        val budget = summary.budgetSummary
        // A budget that is null or zero or less, with a null amount counting as 0, shows the "go
        // set budget" layout instead of the progress block.
        if (budget == null || (budget.amount ?: 0.0) <= 0) {
            layoutBudgetSet.visibility = View.GONE
            layoutBudgetUnset.visibility = View.VISIBLE
        } else {
            layoutBudgetSet.visibility = View.VISIBLE
            layoutBudgetUnset.visibility = View.GONE
            tvBudgetValue.text = if (visible) amountFormat.format(budget.amount ?: 0.0) else "****"
            // The percentage is not masked when amounts are hidden. Its text colour changes once
            // it reaches 100 or more.
            tvBudgetPercentage.text = "${budget.percentage}%"
            tvBudgetPercentage.setTextColor(Color.parseColor(if (budget.percentage >= 100) "#FF0000" else "#191919"))
            progressBudget.progress = budget.percentage
            tvConsumedAmount.text = if (visible) "\u00A5${amountFormat.format(budget.spent ?: 0.0)}" else "****"
            tvRemainingAmount.text = if (visible) "\u00A5${amountFormat.format(budget.remaining ?: 0.0)}" else "****"
            tvDailyAvg.text = if (visible) "\u00A5${amountFormat.format(budget.dailyAvg ?: 0.0)}" else "****"
            tvRemainingDaily.text = if (visible) "\u00A5${amountFormat.format(budget.dailyRemaining ?: 0.0)}" else "****"
        }

        // A null list counts as empty and hides the whole recent-bills section; the adapter is
        // only updated when it has items.
        val recentBills = summary.recentBills ?: emptyList()
        if (recentBills.isEmpty()) {
            layoutRecentBills.visibility = View.GONE
        } else {
            layoutRecentBills.visibility = View.VISIBLE
            recentAdapter.submitList(recentBills)
        }
    }

    /**
     * currentMonth is expected as "year-month" text. Anything that does not split into two
     * integers makes the picker silently not open. The picker's choice is written back with a
     * two-digit zero-padded month.
     */
    fun showMonthPicker() {
        val date = viewModel.currentMonth.value ?: return
        val parts = date.split("-")
        val year = parts.getOrNull(0)?.toIntOrNull() ?: return
        val month = parts.getOrNull(1)?.toIntOrNull() ?: return
        val dialog = MonthPickerDialog.newInstance()
        dialog.setSelectedDate(year, month)
        dialog.setOnMonthSelectedListener(object : MonthPickerDialog.OnMonthSelectedListener {
            override fun onMonthSelected(year: Int, month: Int) {
                viewModel.setMonth("%d-%02d".format(year, month))
            }
        })
        dialog.show(supportFragmentManager, "month_picker")
    }

    fun navigatePrevMonth() {
        val current = viewModel.currentMonth.value ?: return
        val parts = current.split("-")
        val year = parts.getOrNull(0)?.toIntOrNull() ?: return
        val month = parts.getOrNull(1)?.toIntOrNull() ?: return
        // Calendar months count from 0, hence month - 1 when setting. add rolls over the year, so
        // stepping back from January gives December of the year before.
        val cal = Calendar.getInstance().apply { set(year, month - 1, 1); add(Calendar.MONTH, -1) }
        // Months before January 2025 are not available
        if (cal.get(Calendar.YEAR) < 2025 || (cal.get(Calendar.YEAR) == 2025 && cal.get(Calendar.MONTH) + 1 < 1)) return
        viewModel.setMonth("%d-%02d".format(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1))
    }

    fun navigateNextMonth() {
        val current = viewModel.currentMonth.value ?: return
        val parts = current.split("-")
        val year = parts.getOrNull(0)?.toIntOrNull() ?: return
        val month = parts.getOrNull(1)?.toIntOrNull() ?: return
        val now = Calendar.getInstance()
        // The result is compared with the present month read from the device clock; a later month
        // is refused.
        val cal = Calendar.getInstance().apply { set(year, month - 1, 1); add(Calendar.MONTH, 1) }
        // Months after the current one are not available
        if (cal.get(Calendar.YEAR) > now.get(Calendar.YEAR) || (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.MONTH) > now.get(Calendar.MONTH))) return
        viewModel.setMonth("%d-%02d".format(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1))
    }

    private fun stopRefresh() {
        // finishRefresh is called only during an active pull, so loads started elsewhere do not
        // touch the header.
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh()
        }
    }

    private fun initRefreshLayout() {
        refreshLayout.setRefreshHeader(PostRefreshHeader(this))
        // Pull-to-refresh only; load-more is turned off and a pull reloads the whole summary.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            viewModel.loadData()
        }
    }

    /**
     * Swaps in the disabled arrow images at the earliest and present months. This only changes the
     * icons; the navigate methods make their own checks.
     */
    fun updateMonthArrows(month: String) {
        val parts = month.split("-")
        val year = parts.getOrNull(0)?.toIntOrNull() ?: return
        val mo = parts.getOrNull(1)?.toIntOrNull() ?: return
        val now = Calendar.getInstance()
        val isMinMonth = year == 2025 && mo == 1
        ivMonthPrev.setImageResource(if (isMinMonth) R.drawable.ic_bill_month_prev_dis else R.drawable.ic_bill_month_prev)
        val isMaxMonth = year == now.get(Calendar.YEAR) && mo == now.get(Calendar.MONTH) + 1
        ivMonthNext.setImageResource(if (isMaxMonth) R.drawable.ic_bill_month_next_dis else R.drawable.ic_bill_month_next)
    }

    /**
     * Removes the dash for web URLs, so a "year-month" value becomes digits only; with no month
     * yet it returns an empty string.
     */
    fun getDateParam(): String {
        return (viewModel.currentMonth.value ?: return "").replace("-", "")
    }

    fun onBillDetailClick() {
        openWebViewUrl(this, LocalUrls.getBillDetailUrl(getDateParam()))
    }

    fun onStatisticsClick() {
        Logger.viewClick("page_ai_bookkeeping", BlockEnum.BOOKKEEPING_STATS.block)
        openWebViewUrl(this, LocalUrls.getBillStatsUrl(getDateParam()))
    }

    fun onSetBudgetClick() {
        Logger.viewClick("page_ai_bookkeeping", BlockEnum.BUDGET_ENTRANCE.block)
        // An existing positive budget is prefilled with up to two decimals and no trailing zeros,
        // so 1500.0 becomes "1500". Input that does not parse or is not positive only shows the
        // hint as a toast.
        val current = viewModel.homeSummary.value?.budgetSummary?.amount
        val dialog = InputConfirmDialog.newInstance(
            getString(R.string.bill_budget_title),
            getString(R.string.bill_budget_hint),
            if (current != null && current > 0) DecimalFormat("#.##").format(current) else null,
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        )
        dialog.setOnInputConfirmListener { value ->
            val amount = value.toDoubleOrNull()
            if (amount != null && amount > 0) viewModel.setBudget(amount) else ToastUtils.showToast(getString(R.string.bill_budget_hint))
        }
        dialog.show(supportFragmentManager, "budget_edit")
    }

    /**
     * Request code 2 marks a new manual bill; on success onActivityResult logs it and reloads.
     */
    fun onManualEntryClick() {
        val intent = Intent(this, ManualBillActivity::class.java)
        intent.putExtra("bill_params", BillParams(BillSourceType.CREATE.value))
        startActivityForResult(intent, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes: 1 edits an item in the result dialog, 2 is a new manual bill, 3 edits a
        // saved bill from the detail dialog. Code 3 reloads and closes the detail dialog whatever
        // the result code.
        when (requestCode) {
            1 -> {
                if (resultCode != Activity.RESULT_OK) return
                val param = data?.getSerializableExtra("bill_params") as? BillParams
                val updated = param?.item
                // The edited item goes back into the result dialog at the position saved when
                // editing began. The position is then reset to -1, even when nothing came back.
                if (updated != null && pendingEditPosition >= 0) {
                    billResultDialog?.updateItem(pendingEditPosition, updated)
                }
                pendingEditPosition = -1
            }
            2 -> {
                if (resultCode != Activity.RESULT_OK) return
                Logger.viewClick("page_ai_bookkeeping", BlockEnum.MANUAL_RECORD.block, "record_type" to "manual")
                viewModel.loadData()
            }
            3 -> {
                billDetailDialog?.dismiss()
                viewModel.loadData()
            }
        }
    }

    /**
     * Position in the result dialog of the item being edited, or -1 when no edit is pending.
     */
    private var pendingEditPosition = -1

    fun onRecordClick() {
        val text = etBillInput.text?.toString()?.trim() ?: ""
        if (text.isEmpty()) {
            ToastUtils.showToast(getString(R.string.bill_input_empty))
            return
        }
        // The source is set before parsing, so the result dialog and trackRecordComplete can tag
        // events with it.
        currentInputSource = "ai"
        viewModel.parseBillByText(text)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupVoiceInput() {
        // Only a successful result with non-blank text is parsed, tagged as voice; anything else
        // shows a failure toast.
        voiceInputView.onRecordResult = { result: CampusASRResult ->
            if (result.isSuccess && !result.text.isNullOrBlank()) {
                currentInputSource = "voice"
                viewModel.parseBillByText(result.text ?: "")
            } else {
                ToastUtils.showToast(getString(R.string.bill_voice_fail))
            }
        }
        // On press the phone vibrates and the voice overlay opens. The press and the events after
        // it go to the overlay, which handles the recording gesture. Returning true keeps the
        // gesture on this button.
        flVoiceButton.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    VibratorUtil.performVibration()
                    voiceInputView.show()
                    voiceInputView.handleTouchEvent(event)
                    true
                }
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    voiceInputView.handleTouchEvent(event)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * The source is set before the picker opens and is not cleared on cancel. Only the first
     * resolved path is used; if none resolves, nothing is uploaded.
     */
    fun onPhotoClick() {
        currentInputSource = "photo"
        PhotoSelector.openCameraAndGallery(this, 1, false, listener = object : PhotoSelector.OnSelectResultListener {
            override fun onResult(result: List<LocalMedia>) {
                val path = PhotoSelector.getRealAbsolutePath(this@BillHomeActivity, result).getOrNull(0) ?: return
                viewModel.uploadAndParseBill(path)
            }

            override fun onCancel() {}
        })
    }

    fun showAutoBillHelpDialog() {
        val title = getString(R.string.bill_auto_bill)
        val content = getString(R.string.bill_auto_bill_tip)
        val positiveButton = getString(com.tmall.campus.ui.R.string.real_education_known)
        // An empty cancel text is passed together with one acknowledge button.
        val cancelContent = ""
        NormalConfirmDialog.newInstance(title, content, positiveButton, cancelContent)
            .show(supportFragmentManager, "auto_bill_help")
    }

    /**
     * Edit opens ManualBillActivity with request code 3. Delete runs only for a bill with a
     * non-null id. The dialog is stored so the billDeleted observer can dismiss it.
     */
    fun showBillDetailDialog(item: BillItem) {
        val dialog = BillDetailDialog.newInstance(item)
        dialog.onEditListener = { billItem ->
            val intent = Intent(this, ManualBillActivity::class.java)
            intent.putExtra("bill_params", BillParams(BillSourceType.EDIT.value, billItem))
            startActivityForResult(intent, 3)
        }
        dialog.onDeleteListener = { billItem ->
            billItem.id?.let { viewModel.deleteBill(it) }
        }
        billDetailDialog = dialog
        dialog.show(supportFragmentManager, "bill_detail")
    }

    private var currentInputSource: String? = null
    private var hasModifiedInDialog = false

    /**
     * The modified flag is reset for each new dialog, and voice and photo sessions log a start
     * event. Confirm logs completion before saving the items. A delete or edit marks the session
     * as modified. An edit saves its position and opens ManualBillActivity with request code 1.
     */
    fun showBillResultDialog(items: ArrayList<BillItem>) {
        hasModifiedInDialog = false
        if (currentInputSource == "voice") {
            Logger.customEvent(BlockEnum.VOICE_INPUT_START.block, "page_ai_bookkeeping")
        } else if (currentInputSource == "photo") {
            Logger.customEvent(BlockEnum.PHOTO_INPUT_START.block, "page_ai_bookkeeping")
        }
        val dialog = BillResultDialog.newInstance(items)
        dialog.onConfirmListener = { confirmedItems ->
            trackRecordComplete()
            viewModel.addBillsAndRefresh(confirmedItems)
        }
        dialog.onDeleteListener = {
            hasModifiedInDialog = true
        }
        dialog.onEditListener = { item, position ->
            hasModifiedInDialog = true
            pendingEditPosition = position
            val intent = Intent(this, ManualBillActivity::class.java)
            intent.putExtra("bill_params", BillParams(BillSourceType.SELECT.value, item))
            startActivityForResult(intent, 1)
        }
        billResultDialog = dialog
        dialog.show(supportFragmentManager, "bill_result")
    }

    /**
     * The success events for photo and voice fire only if nothing was deleted or edited in the
     * dialog. The source is cleared afterwards, so the next input must set it again.
     */
    fun trackRecordComplete() {
        when (currentInputSource) {
            "ai" -> {
                Logger.viewClick("page_ai_bookkeeping", BlockEnum.AI_RECORD.block, "record_type" to "ai")
            }
            "photo" -> {
                Logger.viewClick("page_ai_bookkeeping", BlockEnum.PHOTO_RECORD.block, "record_type" to "photo")
                if (!hasModifiedInDialog) {
                    Logger.customEvent(BlockEnum.PHOTO_INPUT_SUCCESS.block, "page_ai_bookkeeping")
                }
            }
            "voice" -> {
                Logger.viewClick("page_ai_bookkeeping", BlockEnum.VOICE_RECORD.block, "record_type" to "voice")
                if (!hasModifiedInDialog) {
                    Logger.customEvent(BlockEnum.VOICE_INPUT_SUCCESS.block, "page_ai_bookkeeping")
                }
            }
        }
        currentInputSource = null
    }

    /**
     * On each press, a keyboard that the helper judges should hide is closed and focus is cleared.
     * The event is still passed on, so the touched view gets the tap.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    val view = currentFocus
                    if (keyboardHelper.isShouldHideKeyboard(view, it)) {
                        keyboardHelper.hideKeyboard(view?.windowToken)
                        view?.clearFocus()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object
}
