/*
 * Provides a header adapter that shows one full-width row with a spinning icon above a staggered
 * grid while a refresh is running. updateLoadState stores the refresh LoadState and forces a
 * rebind. getItemCount returns 1 only for Loading, so the header disappears for NotLoading and
 * Error. The holder starts the rotation when it is bound in the Loading state.
 */
package com.tmall.campus.home.commodity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.tmall.campus.home.R

class RefreshStateAdapter : RecyclerView.Adapter<RefreshStateAdapter.ViewHolder>() {
    /**
     * Stays null until the first update, which keeps the header hidden.
     */
    private var refreshState: LoadState? = null


    fun updateLoadState(loadState: LoadState) {
        refreshState = loadState
        // A full refresh is needed because the row count itself changes between 0 and 1.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.header_refresh_commodity, parent, false)
        return ViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // 设置瀑布流中的 item 占满一行 (横向)
        val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        layoutParams.isFullSpan = true
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        refreshState?.let {
            viewHolder.updateLoadState(it)
        }
    }

    /**
     * LoadState.Loading is a singleton object, so the equality check matches only that state; for
     * example, NotLoading or Error gives 0 rows.
     */
    override fun getItemCount(): Int {
        // 仅在刷新中时显示顶部加载
        return if (refreshState == LoadState.Loading) 1 else 0
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivLoading: ImageView = itemView.findViewById(R.id.iv_loading)

        fun updateLoadState(loadState: LoadState) {
            // Other states leave the view untouched, since getItemCount shows no row for them.
            if (loadState is LoadState.Loading) {
                showLoadingUI()
            }
        }


        private fun showLoadingUI() {
            val rotateAnim =
                AnimationUtils.loadAnimation(itemView.context, com.tmall.campus.ui.R.anim.anim_loading)
            rotateAnim.interpolator = LinearInterpolator()
            ivLoading.startAnimation(rotateAnim)
        }
    }
}
