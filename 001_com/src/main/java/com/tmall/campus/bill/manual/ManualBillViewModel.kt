/*
 * Runs the manual bill entry screen. Categories are shown first from a local cache, then refreshed
 * from the network, and always reordered by the user's saved order. The user builds detail rows,
 * each with a category, an amount typed on a keypad (a small expression of numbers joined by + and
 * -) and a note. Every amount change is written into the row at currentDetailIndex, and complete()
 * submits each valid row through BillRepository.editBill. init() must run before any categories
 * appear, and switchType and saveCategoryOrder keep the shown list and the per-type lists in step.
 */
package com.tmall.campus.bill.manual

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.tmall.campus.bill.api.BillRepository
import com.tmall.campus.bill.bean.AccountCategory
import com.tmall.campus.bill.bean.BillItem
import com.tmall.campus.utils.kv.KVPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 手动记账 ViewModel
 *
 * 封装分类加载、明细管理、金额计算等业务逻辑。
 */
class ManualBillViewModel : ViewModel() {

    // ─────────────────────────────────────────────
    // 常量
    // ─────────────────────────────────────────────

    companion object {
        /**
         * These strings are compared against each item's billType from the API, passed as billType
         * to editBill, and used as the type key for saved category orders.
         */
        private const val TYPE_EXPENSE = "expense"
        private const val TYPE_INCOME = "income"
        /**
         * The cache keys hold the lists in API order; the saved order is reapplied each time they
         * are read.
         */
        private const val KV_EXPENSE_CATEGORY_CACHE = "expense_category_cache"
        private const val KV_INCOME_CATEGORY_CACHE = "income_category_cache"
    }

    // ─────────────────────────────────────────────
    // 明细行数据类
    // ─────────────────────────────────────────────

    /**
     * 明细行数据
     */
    data class DetailEntry(
        var categoryCode: String = "",
        var categoryName: String = "",
        var categoryIcon: String? = null,
        var amount: String = "",
        var note: String = "",
    )

    // ─────────────────────────────────────────────
    // LiveData
    // ─────────────────────────────────────────────

    /** 记账类型：expense/income */
    val selectedType = MutableLiveData<String>(TYPE_EXPENSE)

    /** 当前类型下的分类列表 */
    val categories = MutableLiveData<MutableList<AccountCategory.CategoryItem>>()

    /** 支出分类列表 */
    val expenseCategory = MutableLiveData<List<AccountCategory.CategoryItem>>()

    /** 收入分类列表 */
    val incomeCategory = MutableLiveData<List<AccountCategory.CategoryItem>>()

    /** 当前选中的分类索引（-1 表示未选中） */
    val selectedCategoryIndex = MutableLiveData(-1)

    /** 明细列表 */
    val detailItems = MutableLiveData<MutableList<DetailEntry>>(mutableListOf())

    /** 当前正在编辑的明细索引 */
    val currentDetailIndex = MutableLiveData(-1)

    /** 当前输入的金额表达式（可能包含小数点和 +、- 运算符） */
    val amountText = MutableLiveData("")

    /** 选中日期 */
    val selectedDate = MutableLiveData(Calendar.getInstance())

    /**
     * Set only after every submitted row has succeeded.
     */
    private val _completedBills = MutableLiveData<List<BillItem>>()
    val completedBills: LiveData<List<BillItem>> = _completedBills

    /**
     * Set from the first failed row's message, which may itself be null.
     */
    private val _completeError = MutableLiveData<String?>()
    val completeError: LiveData<String?> = _completeError

    private val dateFormat = SimpleDateFormat("MM.dd", Locale.getDefault())
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    private val expressionParts = mutableListOf<String>()

    /** Whether the screen's BillParams were applied; it outlives a rotation, like the edits. */
    var hasAppliedBillParams = false

    // ─────────────────────────────────────────────
    // 初始化
    // ─────────────────────────────────────────────

    /**
     * 初始化：加载缓存 + 网络请求分类列表
     */
    fun init() {
        // The coroutine runs on Main so that the later direct .value assignments are legal; the
        // two cache reads switch to IO internally.
        viewModelScope.launch(Dispatchers.Main) {
            // 先加载缓存（立即显示）
            loadExpenseCategoryCache()
            loadIncomeCategoryCache()
            loadCategories()
            // 再请求网络获取最新数据
            getAccountCategory()
            // 加载当前类型的分类
            loadCategories()
        }
    }

    private suspend fun loadExpenseCategoryCache() {
        withContext(Dispatchers.IO) {
            val cache = KVPreferences.get(KV_EXPENSE_CATEGORY_CACHE, "")
            if (cache.isNotEmpty()) {
                try {
                    val list = JSON.parseArray(
                        cache,
                        AccountCategory.CategoryItem::class.java,
                    )
                    // The value is set on the Main thread so it is visible as soon as this returns.
                    // If the JSON fails to parse, the error is printed and the list is left unset.
                    val ordered = applySavedOrder(list, TYPE_EXPENSE)
                    withContext(Dispatchers.Main) { expenseCategory.value = ordered }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private suspend fun loadIncomeCategoryCache() {
        withContext(Dispatchers.IO) {
            val cache = KVPreferences.get(KV_INCOME_CATEGORY_CACHE, "")
            if (cache.isNotEmpty()) {
                try {
                    val list = JSON.parseArray(
                        cache,
                        AccountCategory.CategoryItem::class.java,
                    )
                    val ordered = applySavedOrder(list, TYPE_INCOME)
                    withContext(Dispatchers.Main) { incomeCategory.value = ordered }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The category lists change only when the call succeeds and data.result is non-null; otherwise
     * the values loaded from cache stay.
     */
    private suspend fun getAccountCategory() {
        val result = BillRepository.getAccountCategory()
        if (result?.isSuccessful == true && result.data != null) {
            val data = result.data ?: return
            val categoryItems = data.result
            if (categoryItems != null) {
                // Items whose billType is neither expense nor income are dropped from both lists.
                val expenseApiItems = categoryItems.filter { it.billType == TYPE_EXPENSE }
                val incomeApiItems = categoryItems.filter { it.billType == TYPE_INCOME }
                // 缓存 API 原始顺序
                KVPreferences.put(KV_EXPENSE_CATEGORY_CACHE, JSON.toJSONString(expenseApiItems))
                KVPreferences.put(KV_INCOME_CATEGORY_CACHE, JSON.toJSONString(incomeApiItems))
                // 应用已保存的排序
                expenseCategory.value = mergeWithSavedOrder(expenseApiItems, TYPE_EXPENSE)
                incomeCategory.value = mergeWithSavedOrder(incomeApiItems, TYPE_INCOME)
                // Reloads so that the visible list picks up the network data for the current type.
                loadCategories()
            }
        }
    }

    /**
     * 将 API 返回的分类列表与本地保存的排序合并。
     * 保存的排序存在时：按排序重排已取回的分类，并将新分类追加到末尾。
     */
    private fun mergeWithSavedOrder(
        apiItems: List<AccountCategory.CategoryItem>,
        type: String,
    ): List<AccountCategory.CategoryItem> {
        // If a code appears more than once, associateBy keeps the last item for it. Example: API
        // [A,B,C] with saved order [C,X,A] gives ordered [C,A], because X is not in the API list;
        // B is then appended, giving [C,A,B].
        val apiMap = apiItems.associateBy { it.categoryCode }
        val savedOrder = BillRepository.getCategoryOrder(type)
        if (savedOrder.isNullOrEmpty()) {
            return apiItems
        }
        // 按保存的顺序排列
        val ordered = mutableListOf<AccountCategory.CategoryItem>()
        for (code in savedOrder) {
            apiMap[code]?.let { ordered.add(it) }
        }
        // API 返回但保存顺序中不存在的新分类追加到末尾
        val existingCodes = ordered.map { it.categoryCode }.toSet()
        for (item in apiItems) {
            if (item.categoryCode !in existingCodes) {
                ordered.add(item)
            }
        }
        return ordered
    }

    /**
     * 对已缓存的列表应用本地保存的排序
     */
    private fun applySavedOrder(
        items: List<AccountCategory.CategoryItem>,
        type: String,
    ): List<AccountCategory.CategoryItem> {
        return mergeWithSavedOrder(items, type)
    }

    /**
     * 根据当前类型加载分类列表
     */
    private fun loadCategories() {
        val type = selectedType.value ?: TYPE_EXPENSE
        val list = if (type == TYPE_EXPENSE) {
            expenseCategory.value
        } else {
            incomeCategory.value
        }
        // The list is copied, so drag moves in onCategoryMoved leave expenseCategory and
        // incomeCategory untouched until saveCategoryOrder runs.
        categories.value = list?.toMutableList() ?: mutableListOf()
    }

    // ─────────────────────────────────────────────
    // 类型切换
    // ─────────────────────────────────────────────

    /**
     * 切换记账类型。切换类型时重置分类选中态。
     * [keepAmount] 为 true 时保留明细行，否则清空明细行和输入框。
     */
    fun switchType(type: String, keepAmount: Boolean = false) {
        // Choosing the type already selected is a no-op, so neither the selection nor the rows are
        // reset.
        if (selectedType.value == type) return
        selectedType.value = type
        selectedCategoryIndex.value = -1
        if (keepAmount) {
            // 仅清除当前明细的分类信息
            val detail = detailItems.value?.getOrNull(currentDetailIndex.value ?: -1)
            detail?.categoryCode = ""
            detail?.categoryName = ""
            detail?.categoryIcon = null
            detail?.let { detailItems.value = detailItems.value }
        } else {
            // 清空明细行，回到初始状态
            detailItems.value = mutableListOf()
            currentDetailIndex.value = -1
            amountText.value = ""
        }
        loadCategories()
    }

    // ─────────────────────────────────────────────
    // 分类选择
    // ─────────────────────────────────────────────

    /**
     * 选中分类。更新当前明细行的分类信息。
     */
    fun selectCategory(index: Int) {
        val list = categories.value ?: return
        if (index < 0 || index >= list.size) return
        selectedCategoryIndex.value = index
        val category = list.getOrNull(index) ?: return

        // When there is no valid current row, such as after a reset, picking a category creates a
        // row and makes it current; otherwise the current row's category is replaced.
        val items = detailItems.value ?: mutableListOf()
        val currentIdx = currentDetailIndex.value ?: -1
        if (currentIdx >= 0 && currentIdx < items.size) {
            // 更新当前明细行的分类
            val entry = items.getOrNull(currentIdx) ?: return
            entry.categoryCode = category.categoryCode ?: ""
            entry.categoryName = category.categoryName ?: ""
            entry.categoryIcon = category.icon
            // The same list instance is reassigned so that observers are told about the changed
            // row.
            detailItems.value = items
        } else {
            // 添加新明细行
            val newEntry = DetailEntry(
                categoryCode = category.categoryCode ?: "",
                categoryName = category.categoryName ?: "",
                categoryIcon = category.icon,
            )
            items.add(newEntry)
            detailItems.value = items
            currentDetailIndex.value = items.size - 1
        }
    }

    /**
     * 创建新的明细行。
     */
    fun addNewDetail() {
        // The new row starts with an empty category and amount, so canComplete stays false until
        // both are filled. Clearing the selection and the text points the next keypad input at
        // this row.
        val items = detailItems.value ?: mutableListOf()
        val newEntry = DetailEntry()
        items.add(newEntry)
        detailItems.value = items
        currentDetailIndex.value = items.size - 1
        selectedCategoryIndex.value = -1
        amountText.value = ""
    }

    // ─────────────────────────────────────────────
    // 金额输入
    // ─────────────────────────────────────────────

    /**
     * 加载已有金额到输入框。
     */
    fun setAmountText(text: String) {
        // The text is stored as given, without the digit or decimal limits that the keypad methods
        // apply.
        amountText.value = text
        // 同步到当前明细行
        syncAmountToCurrentEntry()
    }

    /**
     * 追加数字到输入框。
     * - 跳过前导零
     * - 多个零时保留一个零
     * - 小数点后最多 2 位
     * - 当前数字段最多 10 个字符
     */
    fun appendNumber(number: String) {
        // Example: "12+0" followed by "5" gives "12+5", because the lone zero is replaced. "0"
        // followed by "0" stays "0". "3.14" followed by "1" is refused because the segment already
        // has two decimals. The length cap counts the dot, so "1234567.89" is full.
        var current = amountText.value ?: ""
        // 找到当前正在输入的段（最后一个+或-之后的部分）
        val lastSegment = extractLastNumber(current)

        // 处理前导零
        if (lastSegment == "0" && number != ".") {
            current = current.dropLast(1) + number
        } else {
            // 小数精度限制
            if (lastSegment.contains(".")) {
                val afterDot = lastSegment.substringAfter(".")
                if (afterDot.length >= 2) return
            }
            // 当前数字段最多 10 个字符
            if (lastSegment.length >= 10) return
            current += number
        }
        amountText.value = current
        syncAmountToCurrentEntry()
    }

    /**
     * 追加小数点。
     * - 只允许一个小数点
     * - 如果当前为空，自动补 "0."
     */
    fun appendDot() {
        var current = amountText.value ?: ""
        val lastSegment = extractLastNumber(current)

        // 已有小数点则忽略
        if (lastSegment.contains(".")) return

        // Examples: "" becomes "0.", "5+" becomes "5+0." and "12" becomes "12.".
        val newSegment = if (lastSegment.isEmpty()) "0." else "$lastSegment."
        // 替换最后一段
        current = if (lastSegment.isEmpty()) {
            "$current$newSegment"
        } else {
            current.dropLast(lastSegment.length) + newSegment
        }
        amountText.value = current
        syncAmountToCurrentEntry()
    }

    /**
     * 退格删除。删除最后一个字符，全部删完后显示空。
     */
    fun backspace() {
        val current = amountText.value ?: ""
        if (current.isEmpty()) return
        // Operators are removed one character at a time, the same as digits.
        amountText.value = current.dropLast(1)
        syncAmountToCurrentEntry()
    }

    /**
     * 清空金额。
     */
    fun clearAmount() {
        amountText.value = ""
        expressionParts.clear()
        syncAmountToCurrentEntry()
    }

    /**
     * 追加运算符（+ 或 -）。末尾已是运算符则替换，否则先计算当前表达式再追加。
     */
    fun appendOperator(operator: String) {
        val current = amountText.value ?: ""
        // Ignoring an operator on empty input means an expression never starts with a sign.
        if (current.isEmpty()) return
        // 已有运算符则替换最后一个运算符
        if (current.endsWith("+") || current.endsWith("-")) {
            // Example: "10+" followed by "-" gives "10-". No sync is needed because
            // calculateExpression ignores a trailing operator, so the row amount is the same.
            amountText.value = current.dropLast(1) + operator
        } else {
            // 先计算前一段的结果，再追加新运算符
            val result = calculateExpression(current)
            amountText.value = formatResult(result) + operator
            syncAmountToCurrentEntry()
        }
    }

    /**
     * 计算表达式结果。返回计算后的实际金额值。
     */
    fun evaluateExpression(): Double {
        val current = amountText.value ?: ""
        if (current.isEmpty()) return 0.0
        val result = calculateExpression(current)
        val formatted = formatResult(result)
        amountText.value = formatted
        syncAmountToCurrentEntry()
        // The raw Double is returned, which can be negative or carry more than two decimals, while
        // the text shows the clamped, rounded form.
        return result
    }

    /**
     * 提取最后一个运算符之后的数字段（即当前正在输入的部分）。
     * 如 "100+20" → "20"，"50" → "50"，"100+" → ""
     */
    private fun extractLastNumber(text: String): String {
        // The scan is right to left, so only the text after the last + or - is returned.
        if (text.isEmpty()) return ""
        // 找最后一个运算符的位置
        var lastOpIndex = -1
        for (i in text.lastIndex downTo 0) {
            if (text[i] == '+' || text[i] == '-') {
                lastOpIndex = i
                break
            }
        }
        return if (lastOpIndex < 0) {
            // 没有运算符，整个字符串是单个数字
            text
        } else {
            text.substring(lastOpIndex + 1)
        }
    }

    /**
     * 表达式求值。支持 +、- 运算。
     */
    private fun calculateExpression(input: String): Double {
        if (input.isEmpty()) return 0.0
        // 移除尾部运算符
        var expr = input
        // Only one trailing operator is removed; the keypad never leaves two in a row.
        if (expr.endsWith("+") || expr.endsWith("-")) {
            expr = expr.dropLast(1)
        }
        if (expr.isEmpty()) return 0.0

        // 拆分为 token 交替的列表（数字, 运算符, 数字, ...）
        val tokens = mutableListOf<String>()
        var current = StringBuilder()
        for (c in expr) {
            if (c == '+' || c == '-') {
                // An empty number token, such as the first one in "+5", parses to 0.0 in the loop
                // below.
                tokens.add(current.toString())
                tokens.add(c.toString())
                current = StringBuilder()
            } else {
                current.append(c)
            }
        }
        tokens.add(current.toString())

        // 从左到右计算
        var result = tokens[0].toDoubleOrNull() ?: 0.0
        var i = 1
        while (i < tokens.size) {
            val op = tokens[i]
            val y = tokens.getOrNull(i + 1)?.toDoubleOrNull() ?: 0.0
            if (op == "+") {
                result += y
            } else {
                result -= y
            }
            i += 2
        }
        return result
    }

    /**
     * 格式化总结果：去掉多余的零小数点。
     */
    private fun formatResult(value: Double): String {
        // Negative totals are shown as "0". Whole values drop the decimal part. Others are rounded
        // to two places and trailing zeros are stripped: 12.5 becomes "12.50" and then "12.5";
        // 0.1+0.2 becomes "0.30" and then "0.3"; 1.999 becomes "2.00", then "2." and then "2".
        if (value < 0) return "0"
        return if (value == value.toLong().toDouble()) {
            value.toLong().toString()
        } else {
            // 固定使用 "." 作为小数点，保证结果可再次解析
            String.format(Locale.US, "%.2f", value).trimEnd('0').trimEnd('.')
        }
    }

    /**
     * 同步当前输入金额到当前明细行。
     * 如果表达式中包含运算符，同步计算后的实际金额。
     */
    private fun syncAmountToCurrentEntry() {
        // Nothing is written unless there is a current row. The row amount never holds an
        // operator, so canComplete and complete can parse it directly.
        val items = detailItems.value ?: return
        val idx = currentDetailIndex.value ?: return
        val entry = items.getOrNull(idx) ?: return
        val current = amountText.value ?: ""
        if (current.contains("+") || current.contains("-")) {
            entry.amount = formatResult(calculateExpression(current))
        } else {
            entry.amount = current
        }
        detailItems.value = items
    }

    // ─────────────────────────────────────────────
    // 日期
    // ─────────────────────────────────────────────

    /**
     * 获取格式化后的日期字符串（MM.dd）。
     */
    fun getFormattedDate(): String {
        // When no date is set, the current moment is used.
        return dateFormat.format((selectedDate.value ?: Calendar.getInstance()).time)
    }

    /**
     * 获取格式化后的完整日期时间（yyyy-MM-dd HH:mm）。
     */
    fun getFormattedDateTime(): String {
        return dateTimeFormat.format((selectedDate.value ?: Calendar.getInstance()).time)
    }

    fun setDate(year: Int, month: Int, day: Int) {
        // month is Calendar's zero-based month. Only the date fields are set, so the hour and
        // minute stay at the moment setDate was called, and getFormattedDateTime shows that time.
        val cal = Calendar.getInstance()
        cal.set(year, month, day)
        selectedDate.value = cal
    }

    // ─────────────────────────────────────────────
    // 当前明细备注
    // ─────────────────────────────────────────────

    /**
     * 设置当前明细行的备注。
     */
    fun setCurrentDetailNote(note: String) {
        // Without a valid current row the note is dropped.
        val items = detailItems.value ?: return
        val idx = currentDetailIndex.value ?: return
        val entry = items.getOrNull(idx) ?: return
        entry.note = note
        detailItems.value = items
    }

    // ─────────────────────────────────────────────
    // 保存
    // ─────────────────────────────────────────────

    /**
     * 判断是否可以保存（明细非空，且每条明细都有分类且金额大于 0）。
     */
    fun canComplete(): Boolean {
        val items = detailItems.value ?: return false
        if (items.isEmpty()) return false
        // An amount such as "0" or "0.0" fails the positivity check, and so does text that does
        // not parse.
        return items.all {
            it.categoryCode.isNotEmpty() && it.amount.isNotEmpty() &&
                (it.amount.toDoubleOrNull() ?: 0.0) > 0.0
        }
    }

    /**
     * Rows are sent one after another, each with the same id. The first failure sets completeError
     * and stops the loop, so rows already sent stay saved and completedBills is not set. Rows with
     * no category or a non-positive amount are skipped without an error. The bill name is the
     * note, or the category name when the note is empty.
     */
    fun complete(id: Long?) {
        val items = detailItems.value ?: return
        val type = selectedType.value ?: TYPE_EXPENSE
        val timestamp = selectedDate.value?.timeInMillis ?: System.currentTimeMillis()

        viewModelScope.launch {
            val completedList = mutableListOf<BillItem>()
            for (item in items) {
                val amount = item.amount.toDoubleOrNull() ?: continue
                if (amount <= 0 || item.categoryCode.isEmpty()) continue
                val name = if (item.note.isEmpty()) item.categoryName else item.note
                val result = BillRepository.editBill(
                    id = id,
                    title = name,
                    categoryCode = item.categoryCode,
                    categoryName = item.categoryName,
                    type = type,
                    amount = amount,
                    remark = item.note.ifEmpty { null },
                    imgList = null,
                    billTime = timestamp,
                    source = "manual",
                )
                if (result?.isSuccessful != true) {
                    _completeError.value = result?.message
                    return@launch
                }
                // When a call succeeds but returns no data, it adds nothing to completedBills.
                result.data?.let { completedList.add(it) }
            }
            _completedBills.value = completedList
        }
    }

    // ─────────────────────────────────────────────
    // 分类拖拽排序
    // ─────────────────────────────────────────────

    /**
     * 当用户拖拽调整分类顺序时调用，更新内存中的列表顺序，
     * 并维护选中项索引跟随被移动的项一起移动。
     */
    fun onCategoryMoved(fromPosition: Int, toPosition: Int) {
        // categories is changed in place. The selected index follows the moved item and its
        // shifted neighbours: when moving 1 to 3, a selection at 3 becomes 2; when moving 3 to 1,
        // a selection at 1 becomes 2.
        val list = categories.value ?: return
        if (fromPosition < 0 || fromPosition >= list.size || toPosition < 0 || toPosition >= list.size) return

        // 更新内存列表顺序
        val item = list.removeAt(fromPosition)
        list.add(toPosition, item)
        categories.value = list

        // 维护用户已选分类在列表中的位置
        val selectedIdx = selectedCategoryIndex.value ?: -1
        when {
            selectedIdx == fromPosition -> selectedCategoryIndex.value = toPosition
            selectedIdx in (fromPosition + 1)..toPosition -> selectedCategoryIndex.value = selectedIdx - 1
            selectedIdx in toPosition until fromPosition -> selectedCategoryIndex.value = selectedIdx + 1
        }
    }

    /**
     * 将当前排序持久化到仓库并更新 LiveData。
     */
    fun saveCategoryOrder() {
        // The order is saved under the current type. Items with null codes are left out of the
        // stored order, and the list is copied so that later drags do not change the per-type
        // lists.
        val type = selectedType.value ?: TYPE_EXPENSE
        val list = categories.value ?: return
        val codes = list.mapNotNull { it.categoryCode }

        // 持久化排序
        BillRepository.saveCategoryOrder(type, codes)

        // 更新对应类型的 LiveData
        if (type == TYPE_EXPENSE) {
            expenseCategory.value = list.toList()
        } else {
            incomeCategory.value = list.toList()
        }
    }
}
