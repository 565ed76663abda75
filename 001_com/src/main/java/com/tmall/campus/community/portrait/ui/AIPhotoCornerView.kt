/*
 * Shows a small corner badge for AI photo tasks, switching among four visibility states: no
 * status, ongoing, success and failed. updateMyAITaskList compares the new task counts with the
 * counts from AIPhotoUtils.getLastMyTaskList() and picks a state. onTaskStateChanged, from
 * OnTaskStateListener, switches to the ongoing state for unfinished tasks. The two task-list
 * fields are shared with showSuccessUI, which uses them to work out the badge number, so they must
 * be set before it runs.
 */
package com.tmall.campus.community.portrait.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tmall.campus.community.R
import com.tmall.campus.community.margin24
import com.tmall.campus.community.margin4
import com.tmall.campus.community.portrait.AIPhotoUtils
import com.tmall.campus.community.portrait.OnTaskStateListener
import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource
import com.tmall.campus.community.portrait.bean.MyAITaskList
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

class AIPhotoCornerView : ConstraintLayout, OnTaskStateListener {
    lateinit var ivBgPortrait: ImageView
    lateinit var tvProgress: TextView
    lateinit var tvSuccessCorner: TextView
    lateinit var ivFailedCorner: ImageView
    lateinit var ivRecord: ImageView
    lateinit var cardView: CardView

    var myAITaskList: MyAITaskList? = null
    /**
     * Baseline counts to compare against, reloaded on every update.
     */
    var lastMyAITaskList: MyAITaskList? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        init(context)
    }

    fun updateMyAITaskList(myAITaskList: MyAITaskList) {
        this.myAITaskList = myAITaskList
        lastMyAITaskList = AIPhotoUtils.getLastMyTaskList()
        // Failure wins over success, so 3 failures against 2 last time shows the failed state even
        // if successes also rose. Null counts count as 0.
        if ((myAITaskList.failTaskCount ?: 0) > (lastMyAITaskList?.failTaskCount ?: 0)) showFailedUI()
        else if ((myAITaskList.successTaskCount ?: 0) > (lastMyAITaskList?.successTaskCount ?: 0)) showSuccessUI()
        else showNonStatusUI()
    }

    private fun init(context: Context) {
        // Inflating with this as the root attaches the layout here, and the lateinit views must be
        // found before any show method touches them.
        val view = LayoutInflater.from(context).inflate(R.layout.view_portrait_corner, this)
        ivBgPortrait = view.findViewById(R.id.iv_bg_portrait)
        tvProgress = view.findViewById(R.id.tv_progress)
        tvSuccessCorner = view.findViewById(R.id.tv_success_corner)
        ivFailedCorner = view.findViewById(R.id.iv_portrait_failed)
        ivRecord = view.findViewById(R.id.iv_record)
        cardView = view.findViewById(R.id.card_view)

        //更新任务列表后 来更新失败/成功状态
        showNonStatusUI()
    }

    /**
     * 任务状态改变
     */
    @SuppressLint("SetTextI18n")
    override fun onTaskStateChanged(taskInfo: AIPhotoDetailResource.AIPhotoDetailInfo) {
        // Any other status, null included, counts as ongoing. A FAILED or SUCCESS update leaves
        // the current state unchanged.
        if (taskInfo.status != "FAILED"
            && taskInfo.status != "SUCCESS"
        ) {
            showOngoingUI()
            //展示进度
            taskInfo.generateProgress?.toFloatOrNull()?.let {
                // The progress is a fraction string, and toInt truncates: "0.456" becomes 45.6,
                // then 45. A non-numeric value keeps the old text.
                tvProgress.text = (it * 100).toInt().toString()
            }
            //展示背景图
            taskInfo.originalImage?.let { it ->
                Glide.with(this)
                    .load(it)
                    .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(margin4)).override(margin24, margin24))
                    .into(ivBgPortrait)
            }
        }
    }

    //失败数大于上次失败数
    fun showFailedUI() {
        ivRecord.visible()
        ivFailedCorner.visible()
        // Invisible, unlike gone, keeps the badge's layout space.
        tvSuccessCorner.invisible()
        cardView.gone()
    }

    //成功数大于上次成功数
    fun showSuccessUI() {
        ivRecord.visible()
        tvSuccessCorner.visible()
        ivFailedCorner.gone()
        cardView.gone()
        // If the count is null or not above the baseline, the badge keeps its previous text and
        // background.
        if (myAITaskList?.successTaskCount == null) return
        val num = (myAITaskList?.successTaskCount ?: 0) - (lastMyAITaskList?.successTaskCount ?: 0)
        if (num <= 0) return
        // 12 successes against 3 gives 9, which gets the circle background and the text "9". 150
        // against 0 gets the wider background and "99+".
        tvSuccessCorner.background = Resource.getDrawable(if (num < 10) R.drawable.bg_circle_portrait_corner else R.drawable.bg_portrait_corner)
        tvSuccessCorner.text = if (num > 99) "99+" else num.toString()
    }

    //生成中
    fun showOngoingUI() {
        cardView.visible()
        ivRecord.gone()
        tvSuccessCorner.gone()
        ivFailedCorner.gone()
    }

    //没有状态
    fun showNonStatusUI() {
        ivRecord.visible()
        cardView.gone()
        tvSuccessCorner.gone()
        ivFailedCorner.gone()
    }
}
