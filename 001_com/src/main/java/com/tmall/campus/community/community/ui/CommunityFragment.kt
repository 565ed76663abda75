package com.tmall.campus.community.community.ui

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.community.post.ui.PublishChoiceDialog
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.setOnThrottleClickListener

/**
 * The community tab of the main screen. It hosts the discover area (tab strip, feed pages and the
 * publish progress bar) as a child fragment, shares its CommunityViewModel with it, and offers the
 * publish button, which asks whether to write a normal post or a second-hand sale post.
 */
class CommunityFragment : BaseFragment() {

    /** Scoped to this fragment; DiscoverFragment looks it up through its parent fragment. */
    private val viewModel by lazy {
        ViewModelProvider(this).get(CommunityViewModel::class.java)
    }

    private var ivPublish: ImageView? = null

    override fun getFragmentLayoutId(): Int = R.layout.fragment_community

    override fun getPageName(): String? = "Page_Community"

    override fun initView(contentView: View) {
        viewModel
        ivPublish = contentView.findViewById(R.id.iv_publish)
        ivPublish?.setOnThrottleClickListener {
            (activity as? FragmentActivity)?.let { showPublishChoice(it) }
        }
        // The discover fragment is added once; after a re-creation the fragment manager restores it.
        if (childFragmentManager.findFragmentById(R.id.fl_container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_container, DiscoverFragment.newInstance())
                .commitAllowingStateLoss()
        }
    }

    private fun showPublishChoice(activity: FragmentActivity) {
        if (!isAdded || childFragmentManager.isStateSaved) return
        val dialog = PublishChoiceDialog.newInstance()
        dialog.onDialogDismissListener = {
            when (it) {
                // Closed without a choice: nothing opens.
                null -> {}
                true -> PostUtils.openPostPage(activity, PublishConfig.Builder().build())
                false -> PostUtils.openTradePostPage(activity)
            }
        }
        dialog.show(childFragmentManager, null)
    }

    /** The child discover fragment, once added. */
    fun getDiscoverFragment(): DiscoverFragment? =
        childFragmentManager.findFragmentById(R.id.fl_container) as? DiscoverFragment

    override suspend fun refresh(force: Boolean) {
        getDiscoverFragment()?.refresh(force)
    }
}
