/*
 * A RecyclerView that asks a listener for more data when scrolling stops with the last item fully
 * visible, and that takes its adapter, layout manager and decorations through its own wrapper
 * methods. setAdapter wraps a ZjAdapter in a real RecyclerView adapter that forwards count, view
 * type, view creation and binding to it, and binds that adapter back so the ZjAdapter's notify
 * calls reach the list. Once a load request fires, no further request fires until finishLoading is
 * called, so callers must call it after each load completes.
 */
package com.zj.zjsdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.Arrays;

public class LoadMoreRecyclerView extends RecyclerView {

    public static class ZjViewHolder extends ViewHolder {

        public ZjViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Data source shaped like RecyclerView.Adapter; its notify methods need setAdapter to have
     * bound it first, because until then the adapter field is null.
     */
    public static abstract class ZjAdapter {
        private Adapter<ViewHolder> adapter;

        private void bind(Adapter<ViewHolder> adapter) {
            this.adapter = adapter;
        }

        public abstract int getItemCount();
        public abstract int getItemViewType(int position);
        public abstract ZjViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
        public abstract void onBindViewHolder(ZjViewHolder holder, int position);

        public void notifyItemInserted(int position) {
            adapter.notifyItemInserted(position);
        }

        public void notifyItemRangeChanged(int positionStart, int count) {
            adapter.notifyItemRangeChanged(positionStart, count);
        }

        public void notifyItemRangeRemoved(int positionStart, int count) {
            adapter.notifyItemRangeRemoved(positionStart, count);
        }

    }

    //load more
    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    /**
     * True from the moment onLoadMore is called until finishLoading resets it; while it is true,
     * scroll stops request nothing.
     */
    private boolean loading = false;

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void finishLoading() {
        loading = false;
    }

    public LoadMoreRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }



    private void init() {
        // add scroll listener
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager == null){
                    return;
                }
                // Checks only when scrolling settles, not on every scroll step, and only if no
                // load is pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading) {
                    // Kept for layout manager types not handled below; with zero items, itemCount
                    // - 1 is also -1, so this default matches and a load is requested.
                    int lastVisibleItemPosition = -1;
                    // GridLayoutManager extends LinearLayoutManager, so grids take this branch
                    // too.
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        int[] lastPositions = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
                        // There is one last position per span; sorting and taking the largest
                        // gives the furthest fully visible item, e.g. spans reporting {9, 7} sort
                        // to {7, 9} and yield 9.
                        Arrays.sort(lastPositions);
                        lastVisibleItemPosition = lastPositions[lastPositions.length - 1];
                    }
                    // Fires only when that item is the last one in the data set, e.g. 20 items and
                    // last fully visible position 19.
                    if (lastVisibleItemPosition == layoutManager.getItemCount() - 1 && loadMoreListener != null) {
                        // Set before the call so that a listener which calls finishLoading
                        // synchronously is not overridden afterwards.
                        loading = true;
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void addZjItemDecoration(@NonNull Object decor) {
        // The argument must be an ItemDecoration or the cast fails.
        super.addItemDecoration((ItemDecoration) decor);
    }

    public void setZjLayoutManager(@Nullable Object layout) {
        // Accepts only a LayoutManager or null; the current adapter is then told it is attached
        // again, so it can react to the new manager.
        super.setLayoutManager((LayoutManager) layout);
        if (layout != null && getAdapter() != null) {
            getAdapter().onAttachedToRecyclerView(this);
        }
    }



    /**
     * Each call builds a fresh forwarding adapter and rebinds the ZjAdapter to it, so its notify
     * calls target the adapter currently shown.
     */
    public void setAdapter(final ZjAdapter adapter) {

        Adapter<ViewHolder> view = new Adapter<ViewHolder>() {
            @Override
            public int getItemCount() {
                return adapter.getItemCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return adapter.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                // Holders come from ZjAdapter.onCreateViewHolder, which returns ZjViewHolder, so
                // this cast holds.
                adapter.onBindViewHolder((ZjViewHolder)holder, position);
            }
        };
        adapter.bind(view);
        super.setAdapter(view);
    }
}
