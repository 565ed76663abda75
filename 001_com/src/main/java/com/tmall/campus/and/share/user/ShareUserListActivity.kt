/*
 * Lets the user pick one recipient from three tabbed user lists, then sends the ShareData carried
 * in the launching intent to that user. A ViewPager2 driven by FragmentAdapter hosts one
 * UserListFragment per list type, and registerFragment records those fragments by their type
 * string. When onGlobalUserSelected reports a pick, the activity stores the user and clears the
 * selection in every other registered fragment. The confirm button reads the stored user, resolves
 * a numeric user id and passes the share to ShareMessageSender.
 */
package com.tmall.campus.and.share.user

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.didi.drouter.api.DRouter
import com.google.android.material.tabs.TabLayout
import com.tmall.campus.and.share.R
import com.tmall.campus.and.share.ShareMessageSender
import com.tmall.campus.and.share.user.api.ShareUser
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.share.ShareData
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.SimpleTabLayout
import com.tmall.campus.ui.widget.dialog.IMessageProvider
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch

class ShareUserListActivity : BaseActivity() {

    companion object {
        const val TAG = "ShareUserListActivity"
    }

    /**
     * The page count comes from tabCount, so the tab titles in setUpTabLayout and the branches in
     * createFragment must stay in the same order.
     */
    private val fragmentAdapter = FragmentAdapter(supportFragmentManager, lifecycle)

    val tab by lazy {
        findViewById<SimpleTabLayout>(R.id.tab)
    }
    val vp by lazy {
        findViewById<ViewPager2>(R.id.vp)
    }
    val tvConfirm by lazy {
        findViewById<TextView>(R.id.tv_confirm)
    }

    /**
     * Resolved lazily through the router and may be null; in that case confirming ends silently
     * without sharing.
     */
    val messageProvider: IMessageProvider? by lazy {
        DRouter.build(IMessageProvider::class.java).service
    }

    /**
     * Used as both the page count and the offscreen limit, so with three pages every list fragment
     * stays alive once created and can still have its selection cleared.
     */
    private val tabCount = 3

    /**
     * The last user picked in any tab; it stays null until the first pick, and confirm does
     * nothing while it is null.
     */
    private var globalSelectedUser: ShareUser? = null

    private var globalSelectedPosition = -1

    /**
     * Keyed by list type such as "RECENT", "FOLLOW" or "FANS"; registering the same type again
     * replaces the earlier fragment.
     */
    private val fragments = mutableMapOf<String, UserListFragment>()

    override fun getLayoutId() = R.layout.activity_share_user_list

    override fun initView() {
        setUpTabLayout()
        setUpConfirmButton()
    }

    override fun getTrackPageName(): Nothing? {
        return null
    }

    private fun setUpTabLayout() {
        val tabs = arrayOf(
            Resource.getString(R.string.contact_recent),
            Resource.getString(R.string.followed_user),
            Resource.getString(R.string.my_fans)
        )
        // The titles follow the createFragment positions: 0 is recent, 1 is followed and 2 is
        // fans.
        tab.setTabContentList(arrayListOf(*tabs))

        vp.adapter = fragmentAdapter
        vp.offscreenPageLimit = tabCount
        tab.setUpWithViewPager2(vp)

        // On each selection the tab's custom view container is forced to full height and content
        // width; layoutParams is written back only when either dimension differs, which avoids a
        // needless relayout.
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val currentTabView = tab.customView
                currentTabView?.let {
                    val parent: View? = it.parent as? ViewGroup
                    parent?.let {
                        val layoutParams: ViewGroup.LayoutParams? = parent.layoutParams
                        if (layoutParams?.height != ViewGroup.LayoutParams.MATCH_PARENT
                            || layoutParams?.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                            layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            parent.layoutParams = layoutParams
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    inner class FragmentAdapter(fragmentManager: FragmentManager, lifeCycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifeCycle) {

        override fun getItemCount(): Int {
            return tabCount
        }

        /**
         * Every position above 1 falls into the FANS branch, so raising tabCount without a new
         * branch would add duplicate FANS pages.
         */
        override fun createFragment(position: Int): UserListFragment {
            return when (position) {
                0 -> {
                    UserListFragment.newInstance("RECENT")
                }
                1 -> {
                    UserListFragment.newInstance("FOLLOW")
                }
                else -> {
                    UserListFragment.newInstance("FANS")
                }
            }
        }
    }

    fun setUpConfirmButton() {
        tvConfirm.setOnThrottleClickListener {
            Logger.viewClick("Page_Share", BlockEnum.SHARE_MORE_CONFIRM.block)
            // Nothing happens if no user has been picked or if the intent has no ShareData under
            // "share_data".
            globalSelectedUser?.let { selectedUser ->
                val shareData = intent.getSerializableExtra("share_data") as? ShareData ?: return@setOnThrottleClickListener
                launch {
                    // A uid made only of digits is used unchanged; any other uid, including null,
                    // goes through DecryptUtil.decryptUserId.
                    var userId = if (selectedUser.uid != null && TextUtils.isDigitsOnly(selectedUser.uid)) {
                        selectedUser.uid
                    } else {
                        DecryptUtil.decryptUserId(selectedUser.uid)
                    }

                    // A null or blank id shows the generic server error toast and skips the share.
                    if (userId.isNullOrBlank()) {
                        ToastUtils.showToast(
                            Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast)
                        )
                        return@launch
                    }

                    // When jumpUrl is null, webpageUrl is used as the jump target instead.
                    val data = shareData.copy(jumpUrl = shareData.jumpUrl ?: shareData.webpageUrl)

                    val success = messageProvider?.let {
                        ShareMessageSender.performShare(
                            it,
                            userId,
                            supportFragmentManager,
                            data
                        )
                    } ?: return@launch

                    // Only a successful send closes the page; a failed send shows a toast and
                    // leaves the page open.
                    if (success) {
                        ToastUtils.showToast(
                            Resource.getString(com.tmall.campus.ui.R.string.share_suc)
                        )
                        finish()
                    } else {
                        ToastUtils.showToast(
                            Resource.getString(com.tmall.campus.ui.R.string.share_fail)
                        )
                    }
                }
            }
        }
    }

    fun registerFragment(fragment: UserListFragment, type: String) {
        fragments[type] = fragment
    }

    /**
     * Records the pick and calls clearSelection on each registered fragment other than the one
     * registered under type, so a pick in one tab clears the radio buttons in the others.
     */
    fun onGlobalUserSelected(user: ShareUser, type: String, position: Int) {
        globalSelectedUser = user
        globalSelectedPosition = position
        fragments.values.forEach { otherFragment ->
            if (otherFragment != fragments[type]) {
                otherFragment.clearSelection()
            }
        }
    }
}
