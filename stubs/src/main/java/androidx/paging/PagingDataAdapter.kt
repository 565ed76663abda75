// Stand-in for androidx.paging:paging-runtime's PagingDataAdapter (the AAR is not served here).
// It hands on to paging-common's PagingDataPresenter, which really pages through the PagingSource;
// each presented change is forwarded to the RecyclerView adapter's notify calls.
package androidx.paging

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    @Suppress("unused") private val diffCallback: DiffUtil.ItemCallback<T>,
) : RecyclerView.Adapter<VH>() {

    private val presenter = object : PagingDataPresenter<T>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {
            // On a refresh this stub calls notifyDataSetChanged() and never uses diffCallback,
            // unlike the library's PagingDataAdapter, which diffs the old and new lists with that
            // callback off the main thread and sends item-level insert, remove, move and change
            // notifications.
            when (event) {
                is PagingDataEvent.Refresh -> notifyDataSetChanged()
                is PagingDataEvent.Prepend -> notifyItemRangeInserted(0, event.inserted.size)
                is PagingDataEvent.Append -> notifyItemRangeInserted(event.startIndex, event.inserted.size)
                is PagingDataEvent.DropPrepend -> notifyItemRangeRemoved(0, event.dropCount)
                is PagingDataEvent.DropAppend -> notifyItemRangeRemoved(event.startIndex, event.dropCount)
            }
        }
    }

    suspend fun submitData(pagingData: PagingData<T>) = presenter.collectFrom(pagingData)

    protected fun getItem(position: Int): T? = presenter.get(position)

    fun peek(index: Int): T? = presenter.peek(index)

    fun snapshot(): ItemSnapshotList<T> = presenter.snapshot()

    fun retry() = presenter.retry()

    fun refresh() = presenter.refresh()

    override fun getItemCount(): Int = presenter.size

    val loadStateFlow: Flow<CombinedLoadStates> get() = presenter.loadStateFlow.let { flow ->
        kotlinx.coroutines.flow.flow { flow.collect { if (it != null) emit(it) } }
    }

    fun addLoadStateListener(listener: (CombinedLoadStates) -> Unit) = presenter.addLoadStateListener(listener)

    fun removeLoadStateListener(listener: (CombinedLoadStates) -> Unit) = presenter.removeLoadStateListener(listener)
}
