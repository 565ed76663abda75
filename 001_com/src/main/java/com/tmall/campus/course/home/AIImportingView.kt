/*
 * Shows an import prompt card over the course page in one of four states, picked from the AI task
 * result and whether courses already exist. It stays hidden until updateState runs. updateState
 * calls determineState, stores the state in currentState, and then hides the view or lets updateUI
 * swap icons, texts and button visibility. For the AI states, the popMsg text is split on newlines
 * into a title and a body. Callers register the action and close callbacks, and the close button
 * also hides the view after calling its callback.
 */
package com.tmall.campus.course.home

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tmall.campus.course.R
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

/**
 * AI 导入状态视图
 * 根据任务状态展示不同的提示
 */
class AIImportingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "AIImportingView"
    }

    // 状态枚举
    enum class ImportState {
        /**
         * Also the initial value, and the fallback when a popped task has an unrecognised status
         * code.
         */
        NO_COURSE_GUIDE,    // 无课表引导导入
        AI_PROCESSING,      // AI处理中
        AI_FAILED,          // AI处理失败
        AI_SUCCESS          // AI处理成功
    }

    // 当前状态
    var currentState: ImportState = ImportState.NO_COURSE_GUIDE


    private lateinit var contentView: View
    private lateinit var llContent: LinearLayout
    private lateinit var ivGuide: ImageView
    private lateinit var ivProcessing: ImageView
    private lateinit var tvClose: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvImportAction: TextView

    // 点击监听
    private var actionButtonClickListener: ((View) -> Unit)? = null
    private var closeButtonClickListener: ((View) -> Unit)? = null

    /**
     * initView must run first, because setupClickListener touches the lateinit views that initView
     * assigns.
     */
    init {
        initView()
        setupClickListener()
    }

    /**
     * Inflates the layout, caches its child views and leaves the card GONE until a state is
     * chosen.
     */
    private fun initView() {
        // The layout is inflated with no parent, so its root gets the full-width, wrap-height,
        // centred params built below when it is added.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_ai_import, null)
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        addView(contentView, layoutParams)

        llContent = contentView.findViewById(R.id.ll_content)
        ivGuide = contentView.findViewById(R.id.iv_guide)
        ivProcessing = contentView.findViewById(R.id.iv_processing)
        tvClose = contentView.findViewById(R.id.tv_close)
        tvTitle = contentView.findViewById(R.id.tv_title)
        tvContent = contentView.findViewById(R.id.tv_content)
        tvImportAction = contentView.findViewById(R.id.tv_import_action)

        // 初始状态隐藏
        visibility = GONE
    }

    private fun setupClickListener() {
        // 设置导入按钮点击
        tvImportAction.setOnClickListener {
            // Passes the whole card to the callback, not the tapped TextView.
            actionButtonClickListener?.invoke(this)
        }

        // 设置关闭按钮点击
        tvClose.setOnClickListener {
            // The callback runs before hide(), so isShowing() still returns true inside it.
            closeButtonClickListener?.invoke(this)
            hide()
        }

        // 整体点击
        setOnClickListener {
            // A tap anywhere on the card counts as the import action only while the guide is
            // shown. In the AI states a card tap does nothing.
            when (currentState) {
                ImportState.NO_COURSE_GUIDE -> {
                    actionButtonClickListener?.invoke(this)
                }

                else -> {}
            }
        }
    }

    /**
     * Replaces any earlier listener; only one action callback is kept.
     */
    fun setActionButtonClickListener(listener: (View) -> Unit) {
        actionButtonClickListener = listener
    }

    /**
     * Replaces any earlier listener; called just before the card hides itself.
     */
    fun setCloseButtonClickListener(listener: (View) -> Unit) {
        closeButtonClickListener = listener
    }

    /**
     * 更新视图状态
     * @param taskResult AI任务结果，可为null
     * @param hasCourses 当前是否有课程数据
     */
    fun updateState(taskResult: AITaskStatusResult?, hasCourses: Boolean) {

        // 有课表且无任务结果时，保留已展示的成功/失败提示
        if(hasCourses && taskResult==null && (currentState==ImportState.AI_FAILED||currentState==ImportState.AI_SUCCESS)){
            // Example: after a success prompt, courses load and a refresh passes a null result.
            // The card stays on AI_SUCCESS instead of falling back to the guide.
            return
        }

        val newState = determineState(taskResult, hasCourses)
        currentState = newState

        // Example: courses exist and the result has isPop false. determineState returns
        // NO_COURSE_GUIDE, the card is hidden, and updateUI is skipped.
        if (hasCourses && newState == ImportState.NO_COURSE_GUIDE) {
            // 有课表时不展示引导
            hide()
            return
        }

        // The message is null when there is no task result. The guide state ignores it anyway.
        updateUI(newState, taskResult?.popMsg)
    }

    /**
     * 根据当前条件确定状态
     */
    private fun determineState(
        taskResult: AITaskStatusResult?,
        hasCourses: Boolean
    ): ImportState {
        return when {
            // AI任务需要弹窗展示时，按任务状态区分
            taskResult?.isPop == true -> {
                when (taskResult.taskStatus) {
                    AITaskStatusResult.AITaskStatus.INIT.code,
                    AITaskStatusResult.AITaskStatus.PROCESSING.code -> {                          // AI进行中
                        ImportState.AI_PROCESSING
                    }

                    AITaskStatusResult.AITaskStatus.SUCCESS.code -> {                           // AI成功
                        ImportState.AI_SUCCESS
                    }

                    AITaskStatusResult.AITaskStatus.FAILED.code -> {                           // AI失败
                        ImportState.AI_FAILED
                    }

                    else -> {
                        ImportState.NO_COURSE_GUIDE
                    }
                }
            }

            // 存在课表
            hasCourses -> {
                // 有课表数据，不显示视图
                hide()
                // This branch hides the card as a side effect before returning the guide state.
                ImportState.NO_COURSE_GUIDE
            }

            // 无课表
            else -> {
                ImportState.NO_COURSE_GUIDE                             // 无课表且无AI任务
            }
        }
    }

    /**
     * 更新UI显示
     */
    @SuppressLint("SetTextI18n")
    private fun updateUI(state: ImportState, msg: String?) {
        when (state) {
            ImportState.NO_COURSE_GUIDE -> {
                showImportGuideUI()
                // The guide always uses the fixed string resources, overwriting any title or body
                // left by an earlier popMsg.
                tvTitle.text = context.getString(R.string.no_course_schedule_added_yet)
                tvContent.text = context.getString(R.string.try_course_photo_import)
            }
            ImportState.AI_PROCESSING -> showProcessingUI(msg)
            ImportState.AI_FAILED -> showFailedUI(msg)
            ImportState.AI_SUCCESS -> showSuccessUI(msg)
        }
    }

    private fun getMessageArr(msg:String?): List<String>? {
        // Example: "Importing\nPlease wait" gives ["Importing", "Please wait"]. A null message
        // gives null.
        return msg?.split("\n")
    }

    // 显示无课表引导导入UI
    private fun showImportGuideUI() {
        show()
        ivGuide.visible()
        ivProcessing.gone()
        ivGuide.setImageResource(R.drawable.icon_guide)
        llContent.visibility = VISIBLE
        tvClose.visibility = GONE
        tvTitle.visibility = VISIBLE
        tvContent.visibility = VISIBLE
        tvImportAction.visibility = VISIBLE
    }

    private fun processMessage(msg: String?) {
        // With a null message, whatever title and body text were set before stay on screen.
        val messageArr = getMessageArr(msg) ?: return
        if (messageArr.isEmpty()) return
        // Example: "A\nB\nC" sets title A and body B, and C is not shown. "Done" sets the title
        // and hides the body.
        tvTitle.text = messageArr.getOrNull(0) ?: ""
        if (messageArr.size > 1) {
            tvContent.visibility = VISIBLE
            tvContent.text = messageArr[1]
        } else {
            // showImportGuideUI makes tvContent visible again when the guide is shown.
            tvContent.visibility = GONE
        }
    }

    // 显示AI处理中UI
    private fun showProcessingUI(msg: String?) {
        show()
        ivGuide.gone()
        ivProcessing.visible()
        // Only this state loads its icon through the imageloader extension, into a separate
        // ImageView. The other states set a drawable on ivGuide.
        ivProcessing.load(R.drawable.icon_processing)
        llContent.visibility = VISIBLE
        tvClose.visibility = GONE
        tvTitle.visibility = VISIBLE
        tvImportAction.visibility = GONE
        processMessage(msg)
    }

    // 显示AI处理失败UI
    private fun showFailedUI(msg: String?) {
        show()
        ivGuide.visible()
        ivProcessing.gone()
        ivGuide.setImageResource(R.drawable.icon_failed)
        llContent.visibility = VISIBLE
        // The close button appears only in the failed and success states, so only those can be
        // dismissed from the card.
        tvClose.visibility = VISIBLE
        tvTitle.visibility = VISIBLE
        tvImportAction.visibility = GONE
        processMessage(msg)
    }

    // 显示AI处理成功UI
    private fun showSuccessUI(msg: String?) {
        show()
        ivGuide.visible()
        ivProcessing.gone()
        ivGuide.setImageResource(R.drawable.icon_success)
        llContent.visibility = VISIBLE
        tvClose.visibility = VISIBLE
        tvTitle.visibility = VISIBLE
        tvImportAction.visibility = GONE
        processMessage(msg)
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }

    fun isShowing(): Boolean {
        // INVISIBLE and GONE both count as not showing.
        return visibility == VISIBLE
    }

}
