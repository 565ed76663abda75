/*
 * A bottom-sheet dialog for choosing how many items to exchange for flowers, capped by both the
 * flower balance and the remaining purchase allowance. newInstance packs the limit and bought
 * count into arguments, and initData turns them plus the FlowerRepository amount into the ceiling
 * initialExchangeCount. initView binds the views, then the plus/minus buttons, a text watcher and
 * a keyboard layout listener keep exchangeCount, the icons, the labels and the button's enabled
 * state in step. Confirming hands the typed number to onExchangeClick and closes the dialog.
 */
package com.tmall.campus.community.topic.detail

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tmall.campus.community.R
import com.tmall.campus.flower.FlowerRepository
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.util.Resource

import kotlin.math.min

class ExchangeVoteDialog : BaseBottomDialog() {
    private lateinit var clInput: ConstraintLayout
    private lateinit var flMinus: FrameLayout
    private lateinit var flAdd: FrameLayout
    private lateinit var etVoteNum: EditText
    private lateinit var llButton: LinearLayout
    private lateinit var tvButtonContent: TextView
    private lateinit var tvButtonTip: TextView
    private lateinit var tvRemainFlower: TextView
    private lateinit var ivMinus: ImageView
    private lateinit var ivAdd: ImageView
    private lateinit var flClose: FrameLayout
    private var totalFlowerNum = 1
    /**
     * Currently chosen count; becomes 0 while the text field is empty or unparsable.
     */
    private var exchangeCount = 1
    /**
     * Highest count allowed, computed in initData.
     */
    private var initialExchangeCount = 1
    /**
     * Zero means no purchase cap; only the flower balance limits the count.
     */
    private var purchaseLimit = 0
    private var boughtNum = 0
    var onExchangeClick: ((Int) -> Unit)? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    companion object {
        const val KEY_BOUGHT_NUM = "bought_num"
        const val KEY_LIMIT = "purchase_limit"

        /**
         * Returns null if either value is null, so callers must handle a missing dialog.
         */
        fun newInstance(purchaseLimit: Int?, boughtNum: Int?): ExchangeVoteDialog? {
            if (purchaseLimit == null || boughtNum == null) {
                return null
            }
            val dialog = ExchangeVoteDialog()
            val args = Bundle()
            args.putInt(KEY_LIMIT, purchaseLimit)
            args.putInt(KEY_BOUGHT_NUM, boughtNum)
            dialog.arguments = args
            return dialog
        }
    }

    override fun getDialogLayoutId() = R.layout.dialog_exchange_vote

    override fun initData() {
        arguments?.let {
            purchaseLimit = it.getInt(KEY_LIMIT, 0)
            boughtNum = it.getInt(KEY_BOUGHT_NUM, 0)
        }
        // Example: limit 5, bought 2, flowers 10 gives min(3, 10) = 3. With limit 0 the ceiling is
        // the full balance, 10.
        totalFlowerNum = FlowerRepository.flowerInfo.value?.amount ?: 0
        initialExchangeCount = totalFlowerNum
        if (purchaseLimit > 0) {
            initialExchangeCount = min(purchaseLimit - boughtNum, totalFlowerNum)
        }
        // No flowers or no allowance left means nothing can be chosen, so the dialog closes.
        if (initialExchangeCount < 1) {
            dismiss()
        }
    }

    override fun initView(view: View) {
        clInput = view.findViewById(R.id.cl_input)
        flMinus = view.findViewById(R.id.fl_minus)
        flAdd = view.findViewById(R.id.fl_add)
        etVoteNum = view.findViewById(R.id.et_count)
        llButton = view.findViewById(R.id.ll_button)
        tvButtonContent = view.findViewById(R.id.tv_button_content)
        tvButtonTip = view.findViewById(R.id.tv_button_tip)
        tvRemainFlower = view.findViewById(R.id.tv_remain_flower)
        ivMinus = view.findViewById(R.id.iv_minus)
        ivAdd = view.findViewById(R.id.iv_add)
        flClose = view.findViewById(R.id.fl_close)

        tvRemainFlower.text = totalFlowerNum.toString()
        tvButtonContent.text = Resource.getString(R.string.exchange_count_now, exchangeCount.toString())
        // Skips the remaining-count label when it would be negative.
        if (initialExchangeCount - exchangeCount >= 0) {
            tvButtonTip.text = Resource.getString(R.string.exchange_remain_count, (initialExchangeCount - exchangeCount).toString())
        }
        updateVoteCountView()
        enableButton()

        // Steps stay within 1..ceiling. setText fires the text watcher, which refreshes the icons,
        // labels and button.
        flAdd.setOnThrottleClickListener {
            if (exchangeCount < initialExchangeCount) {
                exchangeCount += 1
                etVoteNum.setText(exchangeCount.toString())
            }
        }
        flMinus.setOnThrottleClickListener {
            if (exchangeCount > 1) {
                exchangeCount -= 1
                etVoteNum.setText(exchangeCount.toString())
            }
        }
        clInput.setOnThrottleClickListener {
            etVoteNum.requestFocus()
        }
        llButton.setOnThrottleClickListener {
            // Sends the number shown in the field, not exchangeCount.
            onExchangeClick?.invoke(etVoteNum.text.toString().toInt())
            dismiss()
        }
        flClose.setOnThrottleClickListener {
            dismiss()
        }
        etVoteNum.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty input yields 0, which disables the confirm button through enableButton.
                exchangeCount = s.toString().toIntOrNull() ?: 0
                updateVoteCountView()
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let { etable ->
                    if (etable.isNotEmpty()) {
                        // Unparsable text returns early and skips the label and button refresh
                        // below.
                        val num = etable.toString().toIntOrNull() ?: return
                        // Example: ceiling 3, user types 7, text becomes "3" and the cursor moves
                        // to the end. This setText re-enters the watcher, and the value then
                        // passes both checks.
                        if (num > initialExchangeCount) {
                            etVoteNum.setText(initialExchangeCount.toString())
                            etVoteNum.setSelection(initialExchangeCount.toString().length)
                        }
                        // A typed 0 is replaced by 1.
                        if (num < 1) {
                            etVoteNum.setText(1.toString())
                            etVoteNum.setSelection(1)
                        }
                    }
                }
                // Uses the field's text after any clamping above rather than the parsed num.
                tvButtonContent.text = Resource.getString(R.string.exchange_count_now, etVoteNum.text.toString())
                if (initialExchangeCount - exchangeCount >= 0) {
                    tvButtonTip.text = Resource.getString(R.string.exchange_remain_count, (initialExchangeCount - exchangeCount).toString())
                }
                enableButton()
            }
        })

        // Detects the soft keyboard by comparing the root view height with the visible window
        // frame. Example: root 2000 px, visible 1950 px gives a gap of 50, below 200, so the
        // keyboard counts as closed and an empty field is reset to 1.
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            view.rootView.getWindowVisibleDisplayFrame(rect)
            val screenHeight = view.rootView.height
            val keypadHeight = screenHeight - rect.height()
            if (keypadHeight < 200) {
                // 键盘关闭
                val num = etVoteNum.text.toString()
                if (num.isEmpty() || num.toIntOrNull() == null) {
                    etVoteNum.setText(1.toString())
                    etVoteNum.setSelection(1)
                }
                etVoteNum.clearFocus()
            } else {
                // 键盘打开
                etVoteNum.requestFocus()
            }
        }

        globalLayoutListener?.let {
            view.rootView?.viewTreeObserver?.addOnGlobalLayoutListener(it)
        }
    }

    /**
     * Grays the plus icon at the ceiling and the minus icon at 1, and grays both when the ceiling
     * is 1. Any other count, including 0, shows both active.
     */
    fun updateVoteCountView() {
        if (initialExchangeCount == 1) {
            ivAdd.setImageDrawable(Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_flower_plus_gray))
            ivMinus.setImageDrawable(Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_flower_minus_gray))
        } else if (exchangeCount == 1) {
            ivMinus.setImageDrawable(Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_flower_minus_gray))
            ivAdd.setImageDrawable(Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_flower_plus))
        } else if (exchangeCount == initialExchangeCount) {
            ivAdd.setImageDrawable(Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_flower_plus_gray))
            ivMinus.setImageDrawable(Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_flower_minus))
        } else {
            ivAdd.setImageDrawable(Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_flower_plus))
            ivMinus.setImageDrawable(Resource.getDrawable(com.tmall.campus.ui.R.drawable.ic_flower_minus))
        }
    }

    override fun canCancelableOutside() = true

    /**
     * The sheet's peek height is set to the content's measured height so the dialog opens fully
     * expanded. post defers this until the view has been measured.
     */
    override fun onStart() {
        super.onStart()
        view?.let { v ->
            val parent = v.parent as View
            val behavior = BottomSheetBehavior.from(parent)
            v.post {
                behavior.peekHeight = v.measuredHeight
            }
        }
    }

    fun enableButton() {
        // Only a positive count can be submitted.
        llButton.isEnabled = exchangeCount > 0
    }
}
