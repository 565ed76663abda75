/*
 * Shows a post feed that needs a signed-in user, reusing the feed loading and adapter of
 * LBSPostFragment. On start it handles the current user and then follows every later change from
 * UserCenter. With no user it shows a login prompt and hides the refresh layout. With a user it
 * hides the prompt and starts the parent's loading. The adapter's empty view changes with the
 * follow status.
 */
package com.tmall.campus.community.community.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.community.R
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.UserInfo
import com.tmall.campus.utils.extensions.launch

class FollowPostFragment : LBSPostFragment() {

    override fun needInsertPost() = false

    lateinit var userStateView: View

    lateinit var stateIv: ImageView


    lateinit var stateTv: TextView

    lateinit var actionBtn: TextView

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_follow_post
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        userStateView = contentView.findViewById(R.id.user_state_view)
        stateIv = contentView.findViewById(R.id.state_iv)
        stateTv = contentView.findViewById(R.id.state_tv)
        actionBtn = contentView.findViewById(R.id.action_btn)
        // The "no followed people" empty view is the default until updateFollowStatus reports a
        // follow status.
        postAdapter.setStateViewLayout(contentView.context, R.layout.layout_empty_follow_people)
    }

    override fun startWork() {
        UserCenter.run {
            // The current value is handled right away, and the observer then reacts to each later
            // login or logout.
            processUserStatus(userLiveData.value)
            userLiveData.observe(this@FollowPostFragment){
                processUserStatus(it)
            }
        }
    }

    private fun processUserStatus(userInfo: UserInfo?){
        if(userInfo == null){
            showLoginGuide()
        } else{
            userStateView.gone()
            refreshLayout.visible()
            // The parent's feed loading starts only once a user is present.
            super.startWork()
        }
    }

    private fun showLoginGuide() {
        userStateView.visible()
        refreshLayout.gone()
        // Each call replaces the listener, so repeated logouts do not stack click handlers.
        actionBtn.setOnClickListener{
            launch {
                UserCenter.startLogin()
            }
        }
    }

    override fun updateFollowStatus(hasFollow: Boolean) {
        // When the fragment has no context, the layout is not swapped, but the refresh below still
        // runs.
        context?.let { ctx ->
            postAdapter.setStateViewLayout(
                ctx,
                if (hasFollow) R.layout.layout_empty_follow_posts else R.layout.layout_empty_follow_people
            )
        }
        // The EMPTY_VIEW payload at position 0 redraws the state view so the new empty layout
        // shows.
        postAdapter.notifyItemChanged(0, BaseQuickAdapter.EMPTY_VIEW)
    }

    companion object {
        fun newInstance(locationInfo: FindPartnerResourceCode.LocationInfo): FollowPostFragment {
            val args = Bundle()
            // The location is passed in the arguments bundle so it survives fragment re-creation.
            args.putSerializable("community_location_info", locationInfo)
            val fragment = FollowPostFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
