/*
 * Adds a footer below the commodity list that shows the paging load state as a spinner, an
 * end-of-list note or a retry prompt. The footer has no rows until a state is given to
 * updateLoadState and exactly one row after that. Each update rebinds that row, and bind picks the
 * view to show. The footer spans the full width of a staggered grid, and the optional retry
 * callback is wired to the retry text.
 */
package com.tmall.campus.home.commodity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tmall.campus.home.R
import common.lib.core.ui.gone
import common.lib.core.ui.onClick
import common.lib.core.ui.visible

class LoadMoreAdapter(val retry: (() -> Unit)? = null) : RecyclerView.Adapter<LoadMoreAdapter.LoadingViewHolder>() {

    private var loadState: LoadState? = null

    /**
     * Null means no state has been received yet, and the footer then takes no space at all.
     */
    override fun getItemCount(): Int = if (loadState == null) 0 else 1

    fun updateLoadState(loadState: LoadState) {
        this.loadState = loadState
        // With one row whose content depends on the state, a full refresh simply rebinds it.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoadingViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.footer_refresh_loading, parent, false)
        return LoadingViewHolder(itemView)
    }

    override fun onViewAttachedToWindow(holder: LoadingViewHolder) {
        super.onViewAttachedToWindow(holder)

        // The cast requires a StaggeredGridLayoutManager; any other layout manager makes it throw
        // here.
        val lp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        lp.isFullSpan = true
    }

    override fun onBindViewHolder(viewHolder: LoadingViewHolder, i: Int) {
        loadState?.let { viewHolder.bind(it) }
    }


    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val loadingIcon = itemView.findViewById<ImageView>(R.id.iv_loading)

        private val loadingGroup = itemView.findViewById<Group>(R.id.group_loading)

        private val noMoreDataText = itemView.findViewById<TextView>(R.id.tv_no_more_data)

        private val retryText = itemView.findViewById<TextView>(R.id.tv_retry)

        /**
         * The listener is set once per holder because retry is fixed for the adapter's lifetime.
         */
        init {
            retryText.onClick {
                retry?.invoke()
            }
        }

        fun bind(loadState: LoadState) {
            when (loadState) {
                is LoadState.Loading -> {
                    showLoading()
                }
                is LoadState.NotLoading -> {
                    // Only a NotLoading state that reached the end of pagination is rendered as the
                    // end of the list; otherwise the footer stays empty.
                    if (loadState.endOfPaginationReached) {
                        showNoMoreData()
                    } else {
                        loadingGroup.gone()
                        retryText.gone()
                        noMoreDataText.gone()
                    }
                }
                is LoadState.Error -> {
                    // Any load error offers retry; the error itself is not shown.
                    showRetry()
                }
            }
        }

        private fun showLoading() {
            retryText.gone()
            noMoreDataText.gone()
            loadingGroup.visible()

            // The animation is loaded and started again on each bind to Loading, with a linear
            // interpolator so it runs at an even speed.
            loadingIcon.startAnimation(AnimationUtils.loadAnimation(itemView.context, R.anim.anim_loading).apply {
                interpolator = LinearInterpolator()
            })
        }

        /**
         * Each of these helpers hides the other two views, so exactly one of spinner, end note or
         * retry is visible after a bind.
         */
        private fun showNoMoreData() {
            loadingGroup.gone()
            retryText.gone()
            noMoreDataText.visible()
        }

        private fun showRetry() {
            loadingGroup.gone()
            noMoreDataText.gone()
            retryText.visible()
        }

    }
}
