/*
 * Shows a centered empty state for vote post lists. The image, tip text and text color are chosen
 * from the VotePostType given at construction. The layout is inflated into this vertical
 * LinearLayout with full width and a fixed height of dp_350.
 */
package com.tmall.campus.community.topic.detail

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.VotePostType
import com.tmall.campus.ui.util.Resource

class EmptyVotePostView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyle: Int = 0,
                                                  private val votePostType: VotePostType = VotePostType.VOTE) :
    LinearLayout(context, attrs, defStyle) {

    private val rootView: View
    private val tvTip: TextView
    private val ivEmpty: ImageView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Because attachToRoot is true, inflate returns this view itself, so the layoutParams
        // below apply to this view. The dimension is truncated to Int.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_empty_vote_post, this, true)
        rootView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_350).toInt())
        tvTip = rootView.findViewById(R.id.tv_tip)
        ivEmpty = rootView.findViewById(R.id.iv_empty)
        // Each when covers all four types, so adding a type fails to compile until it is handled
        // here. Only SEARCH uses a different image.
        ivEmpty.setImageResource(when(votePostType) {
            VotePostType.SEARCH -> R.drawable.ic_no_search_content
            VotePostType.RANK -> R.drawable.ic_empty_vote_post
            VotePostType.DISCUSS -> R.drawable.ic_empty_vote_post
            VotePostType.VOTE -> R.drawable.ic_empty_vote_post
        })

        tvTip.text = when(votePostType) {
            VotePostType.SEARCH ->Resource.getString(R.string.no_search_content)
            VotePostType.VOTE -> Resource.getString(R.string.empty_contestant)
            VotePostType.DISCUSS -> Resource.getString(R.string.empty_discuss_post)
            // RANK shows no tip text, only the image.
            VotePostType.RANK -> ""
        }

        // SEARCH uses gray text, and every other type uses white.
        if (votePostType == VotePostType.SEARCH) {
            tvTip.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_666666))
        } else {
            tvTip.setTextColor(Resource.getColor(R.color.white))
        }
    }
}
