/*
 * Keeps an LBS post list hidden until the user is logged in and student-authenticated. Until then,
 * a guide panel (image, tooltip, action button) replaces the refresh layout. startWork checks the
 * current user once and then on each change of UserCenter's user live data. So a login or logout
 * redraws the screen, and only an authenticated state goes on to the parent's startWork.
 */
package com.tmall.campus.community.community.ui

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

class AlumnusPostFragment: LBSPostFragment() {

    companion object {
        /**
         * The location info goes into the fragment arguments under "community_location_info", so
         * it survives fragment recreation.
         */
        fun newInstance(locationInfo: FindPartnerResourceCode.LocationInfo) = AlumnusPostFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable("community_location_info", locationInfo)
            arguments = bundle
        }
    }

    /**
     * These views are set in initView, so the status methods below need initView to run first;
     * otherwise lateinit access throws.
     */
    lateinit var userStateView: View

    lateinit var stateIv: ImageView

    lateinit var stateTv: TextView

    lateinit var actionBtn: TextView

    override fun getFragmentLayoutId(): Int = R.layout.fragment_alumnus_post

    override fun initView(contentView: View) {
        super.initView(contentView)
        userStateView = contentView.findViewById(R.id.user_state_view)
        stateIv = contentView.findViewById(R.id.state_iv)
        stateTv = contentView.findViewById(R.id.state_tv)
        actionBtn = contentView.findViewById(R.id.action_btn)
    }

    override fun startWork() {
        processUserStatus(UserCenter.userLiveData.value)
        // The observer is tied to this fragment's lifecycle and reruns the status check for each
        // user emission.
        UserCenter.userLiveData.observe(this) {
            processUserStatus(it)
        }
    }

    /**
     * A null user is checked before student auth, so a logged-out user sees the login guide, never
     * the auth guide.
     */
    fun processUserStatus(userInfo: UserInfo?) {
        when {
            userInfo == null -> {
                showLoginGuide()
            }
            !UserCenter.isStudentAuthSuccess() -> {
                showStudentAuthGuide()
            }
            else -> {
                userStateView.gone()
                refreshLayout.visible()
                // This calls super.startWork, not startWork: the override would register another
                // observer and check the status again.
                super.startWork()
            }
        }
    }

    fun showStudentAuthGuide() {
        userStateView.visible()
        refreshLayout.gone()
        stateIv.setImageResource(R.drawable.post_auth_guide)
        stateTv.text = getString(R.string.post_auth_guide_tooltip)
        actionBtn.text = getString(R.string.post_go_auth_btn)
        // Each call replaces the button's click listener, so the button always runs the action of
        // the guide shown last.
        actionBtn.setOnClickListener {
            toStudentAuthPage()
        }
    }

    fun showLoginGuide() {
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

    fun toStudentAuthPage() {
        openWebViewUrl(this, LocalUrlConfig.STUDENT_AUTHENTICATE_URL)
    }
}
