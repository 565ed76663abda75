package com.tmall.campus.ui.adapter.loadState.trailing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.loadState.LoadState
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

/**
 * The app's list footer: a loading row, a tap-to-retry row on failure, a tap-to-load row when
 * auto loading is off, and the end-of-list text ([noMoreDataText]) once everything is loaded.
 */
open class CustomTrailingLoadStateAdapter(isLoadEndDisplay: Boolean = true) : TrailingLoadStateAdapter<CustomTrailingLoadStateAdapter.FooterHolder>(isLoadEndDisplay) {

    open var noMoreDataText: String = Resource.getString(R.string.item_load_end)

    open fun getLayoutId(): Int = R.layout.custom_item_trailing_load_more

    fun setNoMoreDataText(text: CharSequence) {
        noMoreDataText = text.toString()
    }

    class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val loadingView: View? = view.findViewById(R.id.load_more_loading_view)
        val failView: View? = view.findViewById(R.id.load_more_load_fail_view)
        val endView: View? = view.findViewById(R.id.load_more_load_end_view)
        val completeView: View? = view.findViewById(R.id.load_more_load_complete_view)
        val noMoreText: TextView? = view.findViewById(R.id.tv_no_more_data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): FooterHolder {
        val holder = FooterHolder(LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false))
        holder.failView?.setOnClickListener { invokeFailRetry() }
        holder.completeView?.setOnClickListener { invokeLoadMore() }
        return holder
    }

    override fun onBindViewHolder(holder: FooterHolder, loadState: LoadState) {
        val end = loadState is LoadState.NotLoading && loadState.endOfPaginationReached
        holder.loadingView?.visibility = if (loadState is LoadState.Loading) View.VISIBLE else View.GONE
        holder.failView?.visibility = if (loadState is LoadState.Error) View.VISIBLE else View.GONE
        holder.completeView?.visibility =
            if (loadState is LoadState.NotLoading && !loadState.endOfPaginationReached) View.VISIBLE else View.GONE
        holder.endView?.visibility = if (end) View.VISIBLE else View.GONE
        holder.noMoreText?.text = noMoreDataText
    }

    override fun getStateViewType(loadState: LoadState): Int = getLayoutId()
}
