/*
 * Provides a footer adapter that shows a single full-width row beneath a paged list, driven by the
 * CombinedLoadStates passed to updateLoadState. The row appears once a state has arrived and
 * refresh is not Loading. Its view holder then switches between a spinning loading group, a
 * no-more-data text and a retry text according to the append state. Tapping the retry text calls
 * the optional retry callback.
 */
package com.tmall.campus.home.commodity.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.tmall.campus.home.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible

class LoadMoreAdapter(val retry: (() -> Unit)? = null) : RecyclerView.Adapter<LoadMoreAdapter.LoadingViewHolder>() {

    private val TAG = "LoadMoreAdapter"

    /**
     * Stays null until the first updateLoadState, and while null the footer has no rows.
     */
    private var combinedLoadStates: CombinedLoadStates? = null


    fun updateLoadState(combinedLoadStates: CombinedLoadStates) {
        this.combinedLoadStates = combinedLoadStates
        // A full refresh is used because the item count can flip between 0 and 1, not just the
        // row's content.
        notifyDataSetChanged()
    }

    override fun onViewAttachedToWindow(holder: LoadingViewHolder) {
        super.onViewAttachedToWindow(holder)
        // 设置瀑布流中的 item 占满一行 (横向)
        val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        layoutParams.isFullSpan = true
    }

    override fun onBindViewHolder(viewHolder: LoadingViewHolder, position: Int) {
        combinedLoadStates?.let {
            // Only the append state drives the row's content, while the refresh state only decides
            // visibility in getItemCount.
            viewHolder.updateLoadState(it.append)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoadingViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.footer_refresh_loading, parent, false)
        return LoadingViewHolder(view)
    }

    /**
     * For example, refresh Loading with append Error gives 0 rows, so no retry is shown until the
     * refresh ends.
     */
    override fun getItemCount(): Int {
        // 仅在已有加载状态且不处于刷新中时显示底部
        return if (combinedLoadStates != null && combinedLoadStates?.refresh != LoadState.Loading) 1 else 0
    }


    /**
     * At most one of loading, no-more-data or retry is visible at a time.
     */
    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivLoading: ImageView

        private val groupLoading: Group
        private val tvNoMoreData: TextView
        private val tvRetry: TextView


        init {
            Log.d(TAG, "LoadingViewHolder: $this@LoadMoreAdapter $this")
            ivLoading = itemView.findViewById(R.id.iv_loading)
            groupLoading = itemView.findViewById(R.id.group_loading)
            tvNoMoreData = itemView.findViewById(R.id.tv_no_more_data)
            tvRetry = itemView.findViewById(R.id.tv_retry)
            // If retry is null, a tap does nothing.
            tvRetry.setOnThrottleClickListener {
                retry?.invoke()
            }
        }

        fun updateLoadState(loadState: LoadState) {
            // The when covers all three LoadState subclasses, so exactly one show method runs per
            // bind.
            when (loadState) {
                is LoadState.Loading -> {
                    showLoadingUI()
                }

                is LoadState.NotLoading -> {
                    showNotLoadingUI(loadState.endOfPaginationReached)
                }

                is LoadState.Error -> {
                    showErrorUI()
                }
            }
        }

        fun showLoadingUI() {
            tvRetry.gone()
            tvNoMoreData.gone()
            groupLoading.visible()

            // The animation is loaded again on each call, and startAnimation replaces whatever
            // animation ivLoading was running.
            val rotateAnim = AnimationUtils.loadAnimation(itemView.context, com.tmall.campus.ui.R.anim.anim_loading)
            rotateAnim.interpolator = LinearInterpolator()
            ivLoading.startAnimation(rotateAnim)
        }

        fun showNotLoadingUI(endOfPaginationReached: Boolean) {
            Log.d(TAG, "showNotLoadingUI: ")
            groupLoading.gone()
            tvRetry.gone()
            // NotLoading on append is shown as "no more data" only once the end of pagination
            // has been reached.
            if (endOfPaginationReached) {
                tvNoMoreData.visible()
            } else {
                tvNoMoreData.gone()
            }
        }

        /**
         * Only the retry text stays visible, and tapping it is the way to start the append again.
         */
        fun showErrorUI() {
            groupLoading.gone()
            tvNoMoreData.gone()
            tvRetry.visible()
        }

    }
}
