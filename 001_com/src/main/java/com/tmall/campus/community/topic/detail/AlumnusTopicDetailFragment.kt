/*
 * Shows the inherited post list only to users who are logged in and have passed student
 * authentication, and otherwise shows a guide with an action button. Each user-state change from
 * UserCenter goes through processUserStatus. That method switches between the guide view and
 * refreshLayout. The parent's loading runs at most once, guarded by isStartWork.
 */
package com.tmall.campus.community.topic.detail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.community.R
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.UserInfo
import com.tmall.campus.utils.extensions.launch

class AlumnusTopicDetailFragment : TopicDetailPostFragment() {

    companion object {
        /**
         * topicId may be null and is stored as given, next to the serializable location info.
         */
        fun newInstance(
            locationInfo: FindPartnerResourceCode.LocationInfo,
            topicId: String?
        ): AlumnusTopicDetailFragment {
            return AlumnusTopicDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("community_location_info", locationInfo)
                    putString("topicId", topicId)
                }
            }
        }
    }

    // Post loading is started only once, after the user is logged in and authenticated
    private var isStartWork: Boolean = false
    private lateinit var userStateView: View
    private lateinit var stateIv: ImageView
    private lateinit var stateTv: TextView
    private lateinit var actionBtn: TextView

    override fun getFragmentLayoutId(): Int = R.layout.fragment_alumnus_post

    override fun initView(contentView: View) {
        super.initView(contentView)
        userStateView = contentView.findViewById(R.id.user_state_view)
        stateIv = contentView.findViewById(R.id.state_iv)
        stateTv = contentView.findViewById(R.id.state_tv)
        actionBtn = contentView.findViewById(R.id.action_btn)
    }

    /**
     * The current value is handled at once, and then each later change is handled too. LiveData
     * also replays its latest value to a new active observer, so processUserStatus can run twice
     * at start. isStartWork keeps that from loading twice.
     */
    override fun startWork() {
        processUserStatus(UserCenter.getUserLiveData().value)
        UserCenter.getUserLiveData().observe(this) {
            processUserStatus(it)
        }
    }

    /**
     * The checks run in order: no user shows the login guide, then no student auth shows the auth
     * guide. After a later logout the guide returns, but loading is not started again.
     */
    private fun processUserStatus(userInfo: UserInfo?) {
        if (userInfo == null) {
            showLoginGuide()
        } else {
            if (!UserCenter.isStudentAuthSuccess()) {
                showStudentAuthGuide()
            } else {
                userStateView.gone()
                refreshLayout.visible()
                if (!isStartWork) {
                    super.startWork()
                    isStartWork = true
                }
            }
        }
    }

    private fun showStudentAuthGuide() {
        userStateView.visible()
        refreshLayout.gone()
        stateIv.setImageResource(R.drawable.post_auth_guide)
        stateTv.text = getString(R.string.post_auth_guide_tooltip)
        actionBtn.text = getString(R.string.post_go_auth_btn)
        // setOnClickListener replaces any earlier listener, so the one button keeps only the
        // action of the guide shown last.
        actionBtn.setOnClickListener {
            toStudentAuthPage()
        }
    }

    private fun showLoginGuide() {
        userStateView.visible()
        refreshLayout.gone()
        stateIv.setImageResource(R.drawable.post_login_guide)
        stateTv.text = getString(R.string.post_login_guide_tooltip)
        actionBtn.text = getString(R.string.post_login_btn)
        actionBtn.setOnClickListener {
            launch {
                UserCenter.startLogin()
            }
        }
    }

    private fun toStudentAuthPage() {
        openWebViewUrl(LocalUrlConfig.STUDENT_AUTHENTICATE_URL)
    }
}
