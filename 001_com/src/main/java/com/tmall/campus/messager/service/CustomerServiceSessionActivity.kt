/*
 * Hosts the customer-service conversation list. initView places CustomerServiceSessionFragment in
 * the container. The fragment's startWork ties its view model's hasMore state to the list's
 * trailing load state, registers the session listeners and loads the sessions. A tapped row opens
 * the customer-service chat for that conversation.
 */
package com.tmall.campus.messager.service

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.messager.R
import com.tmall.campus.messager.session.BaseSessionFragment
import com.tmall.campus.messager.session.bean.SessionInfo
import com.tmall.campus.ui.base.BaseActivity

/**
 * `/chat/customerServiceList`: the customer-service conversations that the conversation list folds
 * into one row, one row each; a row opens that shop's customer-service chat.
 */
class CustomerServiceSessionActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_session

    override fun initView() {
        super.initView()
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, CustomerServiceSessionFragment())
            .commitAllowingStateLoss()
    }

    override fun getTrackPageName(): String = "Page_zdzmessage_customer_service"

    class CustomerServiceSessionFragment : BaseSessionFragment() {

        override val sessionViewModel by lazy {
            ViewModelProvider(this)[CustomerServiceSessionViewModel::class.java]
        }

        override fun startWork() {
            sessionViewModel.run {
                hasMoreLiveData.observe(this@CustomerServiceSessionFragment) {
                    // When no more sessions remain, no trailing loader is shown; otherwise the
                    // trailing state is NotLoading(false), so more can still be loaded.
                    adapterHelper.trailingLoadState = if (!it) LoadState.None else LoadState.NotLoading(false)
                }
                registerSessionListeners()
                loadSessions()
            }
        }

        override fun onClick(adapter: BaseQuickAdapter<SessionInfo, *>, view: View, position: Int) {
            // A missing item or a null context (a detached fragment) ends the tap without opening
            // anything.
            val item = adapter.getItem(position) ?: return
            CustomerServiceChatActivity.start(
                context ?: return,
                item.origin,
                item.otherUserInfo,
                item.selfUserInfo,
                item.draft
            )
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CustomerServiceSessionActivity::class.java).apply {
                // A non-Activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK to
                // start an activity.
                if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
