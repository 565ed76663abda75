/*
 * Renders one vote option as a title, an optional count, a corner badge and a progress bar sized
 * by the option's share of all votes. Callers pass the option, the total vote count and flags
 * through setData, which stores the option and delegates to updateView. While results are hidden,
 * the count and badge are removed and the bar gets a white background. Once results are shown or
 * voting has ended, the colors depend on whether the user picked this option. Animation applies
 * only when isPlay is true.
 */
package com.tmall.campus.ui.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.PostInfo.VoteOptions
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.TextUtil
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

class VoteOptionView@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
): ConstraintLayout(context, attrs, defStyle) {

    lateinit var progressBar: ProgressBar
    lateinit var ivCorner: ImageView
    lateinit var tvOptionTitle: TextView
    lateinit var tvOptionCount: TextView
    lateinit var clVoteOption: ConstraintLayout

    /**
     * Last option passed to setData; updateView alone leaves it unchanged.
     */
    var voteOption: VoteOptions? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_post_vote_option, this, true) as ViewGroup
        progressBar = view.findViewById(R.id.progressBar)
        ivCorner = view.findViewById(R.id.iv_corner)
        tvOptionTitle = view.findViewById(R.id.tv_option_title)
        tvOptionCount = view.findViewById(R.id.tv_option_count)
        clVoteOption = view.findViewById(R.id.cl_vote_option)
    }

    fun setData(data: VoteOptions, totalCount: Int, voteEnd: Boolean?, displayResult: Boolean?, isPlay: Boolean) {
        voteOption = data
        updateView(data, totalCount, voteEnd, displayResult, isPlay)
    }
    /**
     * Can be called again on the same view. A null title keeps the text already shown.
     */
    fun updateView(data: VoteOptions, totalCount: Int, voteEnd: Boolean?, displayResult: Boolean?, isPlay: Boolean) {
        data.voteOptionTitle?.let {
            tvOptionTitle.text = it
        }

        // Results are shown when either flag is exactly true. A null flag counts as false.
        if(displayResult == true || voteEnd == true){
            tvOptionCount.visible()
            // A blank or missing count shows "0". A count that is present but not numeric is
            // formatted as 0.
            tvOptionCount.text = if(!data.votedCount.isNullOrBlank()) TextUtil.formatVoteCount(data.votedCount?.toIntOrNull() ?: 0) else "0"
            // toBooleanStrictOrNull accepts only the exact strings "true" and "false", so values
            // like "TRUE" or "1" are treated as not voted.
            if(data.userVoted?.toBooleanStrictOrNull() == true){
                ivCorner.visible()
                ivCorner.setImageDrawable(if(voteEnd == true) Resource.getDrawable(R.drawable.ic_vote_option_corner_end) else Resource.getDrawable(R.drawable.ic_vote_option_corner))
                tvOptionTitle.setTextColor(if(voteEnd == true) Resource.getColor(R.color.color_999999) else Resource.getColor(R.color.ct_official_tag))
                tvOptionCount.setTextColor(if(voteEnd == true) Resource.getColor(R.color.color_999999) else Resource.getColor(R.color.ct_official_tag))
                progressBar.progressDrawable =  if(voteEnd == true) Resource.getDrawable(R.drawable.bg_post_vote_option_gray) else Resource.getDrawable(R.drawable.bg_post_vote_option_red)
            }else{
                ivCorner.gone()
                tvOptionTitle.setTextColor(if(voteEnd == true) Resource.getColor(R.color.color_999999) else Resource.getColor(R.color.color_666666))
                tvOptionCount.setTextColor(if(voteEnd == true) Resource.getColor(R.color.color_999999) else Resource.getColor(R.color.color_666666))
                // Options the user did not pick always get the gray bar, whether or not voting has
                // ended.
                progressBar.progressDrawable =  Resource.getDrawable(R.drawable.bg_post_vote_option_gray)
            }

            // Guards the division below. With no votes in total, every bar stays empty.
            if(totalCount == 0){
                progressBar.progress = 0
            }else{
                var votedCount =  data.votedCount?.toIntOrNull() ?: 0
                // 0票时，进度条为0
                if(votedCount == 0) {
                    progressBar.progress = 0
                }else {
                    // The share is rounded to a whole percent, with a minimum of 1 so a voted
                    // option never looks empty. For example, 2 of 3 votes gives 66.67, shown as
                    // 67, and 1 of 300 gives 0.33, which rounds to 0 and is raised to 1.
                    val progress = ((votedCount.toFloat() / totalCount) * 100).roundToInt().coerceAtLeast(1)
                    if(isPlay){
                        setProgressWithAnimation(progress)
                    }else{
                        progressBar.progress = progress
                    }

                }

            }
        }else{
            // Results are hidden here. The progress value is not reset in this branch; only the
            // drawable changes to the white one.
            tvOptionCount.gone()
            ivCorner.gone()
            progressBar.progressDrawable = Resource.getDrawable(R.drawable.bg_post_vote_option_white)
        }
    }

    /**
     * Animates through the progressBar's "progress" property, from its current value to the
     * target.
     */
    private fun setProgressWithAnimation(targetProgress: Int) {
        // 使用Android属性动画实现进度条动画效果
        ObjectAnimator.ofInt(progressBar, "progress", progressBar.progress, targetProgress).apply {
            // 200 ms. Each call starts a new animator, beginning from whatever progress value is
            // current at that moment.
            duration = 200
            start()
        }
    }
}
