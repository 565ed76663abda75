/*
 * Shows a post's vote as a custom view: a styled title, a participant count, time remaining and
 * one VoteOptionView per option. setData first stores the page name, then refreshes the header and
 * rebuilds the option rows. updateVoteOption later re-binds existing rows in place by looking them
 * up through the option id stored as each row's tag. The ended state from voteEnd decides the
 * title styling and is passed to every row. Taps go through handleVoteViewClick, which logs the
 * click and forwards it to onOptionClickListener only while no option is marked as already voted.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.TextUtil
import java.util.concurrent.TimeUnit

class PostVoteView : ConstraintLayout {
    private lateinit var llVoteOption: LinearLayout
    private lateinit var tvVoteTitle: TextView
    private lateinit var tvJoinVote: TextView
    private lateinit var tvVoteLeaveTime: TextView
    private lateinit var division: View
    /**
     * Receives the post id, the option's voteId and its voteOptionId, in that order.
     */
    var onOptionClickListener: ((String, String?, String?) -> Unit)? = null
    /**
     * Stays null until setData runs; while null, clicks are still forwarded but not logged.
     */
    private var pageName: String? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Because attachToRoot is true, the inflated root is this view, so the lookups below
        // search this view's children.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_post_view, this, true)
        tvVoteTitle = view.findViewById(R.id.tv_vote_title)
        llVoteOption = view.findViewById(R.id.ll_vote_option)
        tvJoinVote = view.findViewById(R.id.tv_join_vote)
        tvVoteLeaveTime = view.findViewById(R.id.tv_vote_leave_time)
        division = view.findViewById(R.id.division)
    }

    fun setData(data: PostInfo.Vote, postId: String, pageName: String?) {
        this.pageName = pageName
        updateView(data)
        updateOptionsView(data, postId)
    }

    /**
     * Refreshes rows already built by updateOptionsView instead of recreating them; options whose
     * id matches no tagged row are skipped.
     */
    fun updateVoteOption(data: PostInfo) {
        val voteEnd = data.vote?.let { voteEnd(it) }
        val vote = data.vote
        vote?.let {
            if (it.voteOptions?.isNotEmpty() == true) {
                for (optionData in it.voteOptions!!) {
                    optionData?.let {
                        val optionView =
                            llVoteOption.findViewWithTag<View?>(optionData.voteOptionId) as VoteOptionView?
                        optionView?.let {
                            // Runs once per matched option, so the header is redrawn repeatedly
                            // with the same data.
                            updateView(vote)
                            optionView.setData(
                                optionData, vote.votedCount?.toIntOrNull() ?: 0, voteEnd,
                                vote.displayResult?.toBooleanStrictOrNull(), true
                            )

                            // Without a post id the row keeps its earlier click handler.
                            data.id?.let { postId ->
                                handleVoteViewClick(optionView, vote, optionData, postId)
                            }
                        }
                    }
                }
            }
        }
    }

    fun updateView(data: PostInfo.Vote) {
        // An ended vote gets the light icon and grey text; an open one gets the dark icon and dark
        // text.
        if (voteEnd(data)) {
            data.voteTitle?.let { setRichTitle(it, true) }
        } else {
            data.voteTitle?.let { setRichTitle(it, false) }
        }
        data.votedUserCount?.let {
            // votedUserCount is parsed leniently, so a non-numeric count shows as 0.
            val join = String.format(
                Resource.getString(R.string.post_join_vote),
                TextUtil.formatVoteCount(it.toIntOrNull() ?: 0)
            )
            tvJoinVote.setText(join)
        }
        val endTime = data.endTime?.toLongOrNull()
        // With no parseable end time, both the divider and the countdown are hidden.
        endTime?.let {
            visible(division)
            visible(tvVoteLeaveTime)
            val leaveTime = handleTime(endTime)
            tvVoteLeaveTime.setText(leaveTime)
        } ?: run {
            gone(division)
            gone(tvVoteLeaveTime)
        }
    }

    fun updateOptionsView(data: PostInfo.Vote, postId: String) {
        // Clears old rows first so repeated calls don't stack duplicates.
        llVoteOption.removeAllViews()
        val voteEnd = voteEnd(data)
        data.voteOptions?.let {
            for (optionData in it) {
                optionData?.let {
                    val optionView = VoteOptionView(context)
                    optionView.setData(
                        optionData, data.votedCount?.toIntOrNull() ?: 0, voteEnd,
                        data.displayResult?.toBooleanStrictOrNull(),
                        false
                    )
                    val optionId = optionData.voteOptionId
                    // Options without an id get no tag and cannot be found later by
                    // updateVoteOption.
                    optionId?.let {
                        optionView.tag = it
                    }
                    handleVoteViewClick(optionView, data, optionData, postId)
                    llVoteOption.addView(optionView)
                }
            }
        }
    }

    fun handleVoteViewClick(
        optionView: View,
        data: PostInfo.Vote,
        optionData: PostInfo.VoteOptions,
        postId: String
    ) {
        optionView.setOnThrottleClickListener {
            // Checks the option list captured when the listener was set, not any newer data passed
            // to updateVoteOption for the same post.
            if (isAllowVote(data.voteOptions)) {
                val argsMap = UTDataUtil.getArgsData(null, optionData).toMutableMap()
                argsMap["postId"] = postId
                pageName?.let { page ->
                    Logger.viewClick(
                        page, BlockEnum.COMMUNITY_POST_VOTE.block, argsMap
                    )
                }
                onOptionClickListener?.let { click ->
                    click(
                        postId, optionData.voteId, optionData.voteOptionId
                    )
                }
            }
        }
    }

    fun setRichTitle(title: String, voteEnd: Boolean) {
        // The two leading spaces give the icon a character to replace, at index 0, and leave a gap
        // before the title.
        val content = "  $title"
        val spannableStringBuilder =
            SpannableStringBuilder(content)
        val iconRes =
            if (voteEnd) R.drawable.ic_post_vote_light else R.drawable.ic_post_vote_dark
        val imageSpan: ImageSpan = CenterImageSpan(context, iconRes, ImageSpan.ALIGN_BASELINE)
        spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val textColor = if (voteEnd) R.color.color_666666 else R.color.color_191919
        val foregroundSpan = ForegroundColorSpan(
            Resource.getColor(textColor)
        )
        // The colour span covers the whole string, the icon character included.
        spannableStringBuilder.setSpan(
            foregroundSpan, 0,
            spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvVoteTitle.setText(spannableStringBuilder)
    }

    fun voteEnd(data: PostInfo.Vote): Boolean {
        val ended = data.ended
        if (ended != null) {
            // Strict parsing accepts only exactly "true" or "false"; any other text falls through
            // to the time check.
            val state = ended.toBooleanStrictOrNull()
            if (state == true) {
                return true
            }
        }
        // A missing or unparseable end time becomes 0, which is always in the past, so such a vote
        // counts as ended even when ended is "false".
        val endTime = data.endTime?.toLongOrNull()?:0L
        val currentTimestamp = System.currentTimeMillis() // 获取当前时间戳
        return endTime < currentTimestamp
    }

    /**
     * Returns false for a null list and true for an empty one; voting is blocked once any option
     * has userVoted exactly "true".
     */
    fun isAllowVote(voteOptions: List<PostInfo.VoteOptions?>?): Boolean {
        voteOptions?.let {
            for (options in voteOptions) {
                options?.let {
                    val userVoted = options.userVoted
                    if (userVoted != null) {
                        if (userVoted.toBooleanStrictOrNull() == true) {
                            return false
                        }
                    }
                }
            }
        } ?: return false
        return true
    }

    fun handleTime(endTime: Long): String {
        // Negative once the end time has passed.
        val leaveTime = endTime - System.currentTimeMillis()
        // Each unit is the remainder below the next larger unit; for example, 9,000,000 ms gives
        // days 0 and hours 2, so the hour text is chosen.
        val days = TimeUnit.MILLISECONDS.toDays(leaveTime)
        val hours = TimeUnit.MILLISECONDS.toHours(leaveTime % TimeUnit.DAYS.toMillis(1))
        val minutes = TimeUnit.MILLISECONDS.toMinutes(leaveTime % TimeUnit.HOURS.toMillis(1))
        val seconds = TimeUnit.MILLISECONDS.toSeconds(leaveTime % TimeUnit.MINUTES.toMillis(1))
        return when {
            // Integer conversion truncates toward zero, so this branch only catches deadlines at
            // least a day past; smaller negative remainders yield non-positive units and reach the
            // final branch.
            days < 0 -> Resource.getString(R.string.post_vote_end)
            days > 0 -> String.format(
                Resource.getString(R.string.post_vote_leave_day),
                days
            )
            hours > 0 -> String.format(
                Resource.getString(R.string.post_vote_leave_hour),
                hours
            )

            minutes > 0 -> String.format(
                Resource.getString(R.string.post_vote_leave_minute),
                minutes
            )

            // under a minute left is still shown as one minute
            seconds > 0 -> String.format(
                Resource.getString(R.string.post_vote_leave_minute), 1
            )

            else -> Resource.getString(R.string.post_vote_end)
        }
    }
}
