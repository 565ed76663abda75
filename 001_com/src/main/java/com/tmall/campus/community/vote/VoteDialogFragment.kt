/*
 * Dialog for creating or editing a vote. It reads an optional VoteInfo from its arguments, binds
 * the title field, the option list and the duration list, and passes a VoteInfo or null to
 * onDismissListener when it closes. initView looks up the views, then wires the keyboard listener,
 * the adapters and the click listeners, and fills in the saved data last. A global layout listener
 * on the dialog's decor view lifts the content while the soft keyboard is shown, and onDismiss
 * removes it. The create button is enabled only while the title is non-blank and the option
 * adapter's validateData returns true.
 */
package com.tmall.campus.community.vote

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.R
import com.tmall.campus.community.vote.bean.VoteInfo
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.setOnThrottleClickListener

class VoteDialogFragment : BaseDialogFragment() {

    private lateinit var llClose: LinearLayout
    private lateinit var rvVoteDurations: RecyclerView
    private lateinit var rvVoteOptions: RecyclerView
    private lateinit var etVoteTitle: EditText
    private lateinit var clAddOption: ConstraintLayout
    private lateinit var tvAddOption: TextView
    private lateinit var tvCreateVote: TextView
    private lateinit var clRoot: ConstraintLayout
    private lateinit var scrollView: ScrollView
    private var durationAdapter: VoteDurationAdapter? = null
    private var optionAdapter: VoteOptionAdapter? = null

    /**
     * Holds the vote passed in, then the vote built by the create button, or null after the close
     * button; onDismiss hands this value to onDismissListener.
     */
    private var voteInfo: VoteInfo? = null
    /**
     * Last visible window height in pixels that the keyboard listener compares against; 0 means no
     * baseline has been recorded yet.
     */
    private var rootViewVisibleHeight = 0

    /**
     * Kept in a field so that onDismiss can remove the same listener instance.
     */
    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    var onDismissListener: ((VoteInfo?) -> Unit)? = null

    override fun initData() {
        voteInfo = arguments?.getParcelable(KEY_VOTE_INFO)
    }

    override fun getDialogLayoutId(): Int = R.layout.dialog_create_vote

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        (context as? AppCompatActivity)?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun initView() {
        rootView.findViewById<LinearLayout>(R.id.ll_close).also { llClose = it }
        rootView.findViewById<RecyclerView>(R.id.rv_duration).also { rvVoteDurations = it }
        rootView.findViewById<RecyclerView>(R.id.rv_vote_options).also { rvVoteOptions = it }
        rootView.findViewById<EditText>(R.id.et_topic_title).also { etVoteTitle = it }
        rootView.findViewById<ConstraintLayout>(R.id.cl_add_option).also { clAddOption = it }
        rootView.findViewById<TextView>(R.id.tv_add_more).also { tvAddOption = it }
        rootView.findViewById<TextView>(R.id.tv_create_vote).also { tvCreateVote = it }
        rootView.findViewById<ConstraintLayout>(R.id.cl_dialog_root).also { clRoot = it }
        rootView.findViewById<ScrollView>(R.id.scrollView).also { scrollView = it }

        etVoteTitle.filters = arrayOf(InputFilter.LengthFilter(MAX_VOTE_TITLE))
        // The keyboard listener and the option callbacks use clRoot, scrollView, clAddOption and
        // tvAddOption, so the lookups above must run first.
        registerKeyboardListener()
        initOptions()
        initDurations()
        registerListeners()
        // Runs last because it needs both adapters; its setText also fires the title watcher
        // registered just before it.
        fillData()
    }

    /**
     * 注册监听窗口变化
     */
    private fun registerKeyboardListener() {
        // When the dialog, its window or its decor view is null, no listener is registered.
        dialog?.window?.decorView?.let { view ->
            onGlobalLayoutListener = OnGlobalLayoutListener {
                val r = Rect()
                view.getWindowVisibleDisplayFrame(r)
                val visibleHeight = r.height()
                // The first layout pass only records the baseline height and changes nothing.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight
                    return@OnGlobalLayoutListener
                }

                //界面没有变化，直接返回
                if (rootViewVisibleHeight == visibleHeight) {
                    return@OnGlobalLayoutListener
                }

                // 界面高度小于原先的，说明是键盘弹出了
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    val diff = rootViewVisibleHeight - visibleHeight
                    (clRoot.layoutParams as ConstraintLayout.LayoutParams).apply {
                        bottomMargin = diff
                        clRoot.layoutParams = this
                    }

                    (scrollView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // Limits the ScrollView to the screen height minus the keyboard diff minus
                        // dp_220, so the lifted content still fits on screen.
                        matchConstraintMaxHeight =
                            DeviceUtils.getScreenHeight() - diff - Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_220).toInt()
                        scrollView.layoutParams = this
                    }

                    rootViewVisibleHeight = visibleHeight
                    return@OnGlobalLayoutListener
                }

                // 键盘收起了
                if (visibleHeight - rootViewVisibleHeight > 200) {
                    (clRoot.layoutParams as ConstraintLayout.LayoutParams).apply {
                        bottomMargin = 0
                        clRoot.layoutParams = this
                    }
                    (scrollView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        matchConstraintMaxHeight = 0
                        scrollView.layoutParams = this
                    }
                    rootViewVisibleHeight = visibleHeight
                }
            }
            view.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    fun initOptions() {
        rvVoteOptions.apply {
            layoutManager = NoScrollLinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = VoteOptionAdapter().apply {
                // The add row is hidden at five options; below that it shows how many remain, so a
                // count of 3 puts "2" into the text.
                onOptionCountChanged = { count ->
                    if (count >= 5) {
                        clAddOption.gone()
                    } else {
                        clAddOption.visible()
                        tvAddOption.text = Resource.getString(R.string.add_vote_option, (5 - count).toString())
                    }
                }
                // Any edit to an option re-checks whether the create button may be enabled.
                onInputChanged = { enableCreateBtn() }
            }.also { optionAdapter = it }
        }
    }

    fun initDurations() {
        rvVoteDurations.apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = VoteDurationAdapter().also { durationAdapter = it }
        }
    }

    fun fillData() {
        // Does nothing when no vote was passed in, and the create button keeps its state from the
        // layout.
        voteInfo?.let { info ->
            etVoteTitle.setText(info.voteTitle)
            optionAdapter?.setData(info.voteOptions)
            durationAdapter?.setDuration(info.voteTimeLimit)
            enableCreateBtn()
        }
    }

    private fun registerListeners() {
        clAddOption.setOnThrottleClickListener {
            optionAdapter?.addOption()
        }

        llClose.setOnThrottleClickListener {
            // Clearing voteInfo makes onDismiss report null, so closing also discards the vote
            // that was passed in.
            voteInfo = null
            dismiss()
        }

        etVoteTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                enableCreateBtn()
            }
        })

        tvCreateVote.setOnThrottleClickListener {
            // If either adapter is missing, the value below becomes null and the dialog reports no
            // vote.
            val debounce = durationAdapter?.selectedDuration
            val options = optionAdapter?.data

            voteInfo = if (debounce != null && options != null) {
                VoteInfo(etVoteTitle.text.toString(),
                    debounce,
                    options.filter { it.isNotBlank() }.toMutableList())
            } else null
            dismiss()
        }

        etVoteTitle.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // When the title field gains focus, focus is cleared from the option inputs.
                optionAdapter?.clearOptionFocus()
            }
        }
    }

    fun enableCreateBtn() {
        // A null adapter gives null, which is not equal to true, so the button stays disabled.
        tvCreateVote.isEnabled =
            !etVoteTitle.text.isNullOrBlank() && optionAdapter?.validateData() == true
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener is removed from the decor view's tree, where it was added.
        (dialog as? Dialog)?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        // The listener is removed before the callback runs, and the callback receives whatever
        // voteInfo holds at that moment: the vote passed in, the one built by create, or null
        // after close.
        onDismissListener?.invoke(voteInfo)
        (context as? AppCompatActivity)?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onDismiss(dialog)
    }
    
    companion object {
        const val MAX_VOTE_TITLE = 36
        const val KEY_VOTE_INFO = "key_vote_info"

        fun newInstance(voteInfo: VoteInfo? = null) =
            VoteDialogFragment().apply {
                arguments = Bundle().apply {
                    // With a null vote the bundle stays empty, and initData then reads null.
                    voteInfo?.let {
                        putParcelable(KEY_VOTE_INFO, voteInfo)
                    }
                }
            }
    }
}
