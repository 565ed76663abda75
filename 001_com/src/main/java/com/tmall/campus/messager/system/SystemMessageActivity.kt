/*
 * Shows a conversation's system messages in a paged list, opened through the /chat/system route.
 * initData reads the conversation from a serializable intent extra and creates the adapter.
 * initView wraps that adapter with a trailing load-state footer. startWork hands the conversation
 * and adapter to SystemViewModel, mirrors its has-more flag onto the footer, then loads the first
 * page and registers listeners. The footer's load and retry callbacks both ask for the next page.
 */
package com.tmall.campus.messager.system

import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.messager.chat.bean.DisplayInfo
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.dingpaas.aim.AIMConversation
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.tmall.campus.messager.R
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.widget.CampusTitleBar

@Router(path = "/chat/system")
class SystemMessageActivity : BaseActivity(), TrailingLoadStateAdapter.OnTrailingListener {

    companion object {
        const val KEY_SESSION = "session"

        /**
         * initData reads this back with getSerializableExtra, so conv ends up null if the extra is
         * not an AIMConversation.
         */
        fun start(context: Context, conv: AIMConversation) {
            DRouter.build("/chat/system")
                .putExtra(KEY_SESSION, conv)
                .start(context)
        }
    }

    private val titleBar by lazy { findViewById<CampusTitleBar>(R.id.title_bar) }
    private val chatRv by lazy { findViewById<RecyclerView>(R.id.chat_rv) }

    private lateinit var adapterHelper: QuickAdapterHelper

    private lateinit var adapter: SystemMessageAdapter

    /**
     * Lazy, so the ViewModel is fetched from this activity's store on first use in startWork and
     * survives configuration changes.
     */
    val viewModel by lazy { ViewModelProvider(this).get(SystemViewModel::class.java) }

    private var conv: AIMConversation? = null

    override fun getLayoutId(): Int = R.layout.activity_system_message


    override fun initData() {
        super.initData()
        conv = intent.getSerializableExtra(KEY_SESSION) as? AIMConversation
        // This must be assigned before initView and startWork read it, or the lateinit field
        // throws.
        adapter = SystemMessageAdapter()
    }

    override fun initView() {
        super.initView()
        initTitleBar()
        val manager = LinearLayoutManager(this)
        chatRv.layoutManager = manager
        adapterHelper = QuickAdapterHelper.Builder(adapter)
            .setTrailingLoadStateAdapter(this)
            .build()

        // The helper's combined adapter is installed rather than the bare one, so the trailing
        // footer appears below the messages.
        chatRv.adapter = adapterHelper.adapter
    }

    override fun startWork() {
        super.startWork()
        viewModel.bindSession(conv)
        // The bare adapter goes to the ViewModel for the message items, while the footer stays
        // under the helper.
        viewModel.bindAdapter(adapter as BaseQuickAdapter<DisplayInfo, *>)
        viewModel.hasMoreLiveData.observe(this) {
            // When there are no more pages, None hides the footer and stops onLoad. Otherwise the
            // state is NotLoading(false), since !it is always false in this branch.
            if (!it) {
                adapterHelper.trailingLoadState = LoadState.None
            } else {
                adapterHelper.trailingLoadState = LoadState.NotLoading(!it)
            }
        }
        // The observer is registered first, so the has-more result of this first load updates the
        // footer.
        viewModel.loadFirstPage()
        viewModel.registerMessageListeners()
    }

    private fun initTitleBar() {
        titleBar.setOnLeftClickListener { finish() }
    }

    override fun getTrackPageName(): String {
        return "Page_zdzmessage_notice"
    }

    override fun onLoad() {
        // The footer calls this when it comes into view. A retry after failure takes the same
        // path.
        viewModel.loadMore()
    }

    override fun onFailRetry() {
        viewModel.loadMore()
    }

    override fun isAllowLoading(): Boolean {
        return true
    }

}
